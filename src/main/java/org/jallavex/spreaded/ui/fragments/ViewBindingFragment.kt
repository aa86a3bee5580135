package org.jallavex.spreaded.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A fragment whose view is inflated from [layoutRes] and bound once it is created; the binding
 * is dropped with the view.
 */
abstract class ViewBindingFragment<VB : ViewBinding>(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {

    private var _viewBinding: VB? = null

    /**
     * Valid between onViewCreated and onDestroyView.
     */
    val viewBinding: VB get() = _viewBinding!!

    abstract fun onCreateViewBinding(view: View): VB

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound after super, once the view exists; reading viewBinding before this or after
        // onDestroyView throws NullPointerException.
        _viewBinding = onCreateViewBinding(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping it lets the old view be collected while the fragment waits on the back stack.
        _viewBinding = null
    }
}
