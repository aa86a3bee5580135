/*
 * Forwards to ownerProducer, calling it anew on every invoke without caching the owner.
 */
package org.jallavex.dynamic.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the [ViewModelStoreOwner] given by [ownerProducer].
 */
class PageFragmentOwnerProducerAlt(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
