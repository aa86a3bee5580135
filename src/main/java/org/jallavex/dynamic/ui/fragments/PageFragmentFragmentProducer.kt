package org.jallavex.dynamic.ui.fragments

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment itself as the view model store owner.
 */
class PageFragmentFragmentProducer(
    private val fragment: Fragment
) : () -> Fragment {
    /**
     * The fragment is returned as given, so the store is scoped to it.
     */
    override fun invoke(): Fragment {
        return fragment
    }
}
