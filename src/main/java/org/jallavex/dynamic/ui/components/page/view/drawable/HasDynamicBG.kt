/*
 * Lets a view apply background, visibility and shadow from a map.
 */
package org.jallavex.dynamic.ui.components.page.view.drawable

import android.view.View

interface HasDynamicBG {
    fun loadBackgroundFrom(src: View, data: Map<String, Any>)
}
