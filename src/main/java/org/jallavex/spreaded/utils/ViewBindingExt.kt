/*
 * Applies a binding factory to this view and returns the binding.
 */
package org.jallavex.spreaded.utils

import android.view.View
import androidx.viewbinding.ViewBinding

inline fun <T : ViewBinding> View.toBinding(delegate: (View) -> T): T {
    return delegate(this)
}
