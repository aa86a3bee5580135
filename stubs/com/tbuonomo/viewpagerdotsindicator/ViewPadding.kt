// Stand-in for dotsindicator (com.tbuonomo.viewpagerdotsindicator): only the two padding
// extensions the app imports from it.
package com.tbuonomo.viewpagerdotsindicator

import android.view.View

/** Sets the left and right padding to [padding] px, keeping the top and bottom padding. */
fun View.setPaddingHorizontal(padding: Int) {
    setPadding(padding, paddingTop, padding, paddingBottom)
}

/** Sets the top and bottom padding to [padding] px, keeping the left and right padding. */
fun View.setPaddingVertical(padding: Int) {
    setPadding(paddingLeft, padding, paddingRight, padding)
}
