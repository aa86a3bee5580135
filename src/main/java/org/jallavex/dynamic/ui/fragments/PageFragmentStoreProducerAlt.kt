package org.jallavex.dynamic.ui.fragments

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the [ViewModelStore] of the lazily resolved owner.
 */
class PageFragmentStoreProducerAlt(
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    /**
     * Reading the lazy value resolves the owner on first use, not at construction.
     */
    override fun invoke(): ViewModelStore {
        return ownerLazy.value.viewModelStore
    }
}
