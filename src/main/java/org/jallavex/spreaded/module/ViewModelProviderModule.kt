/*
 * On plug, builds an AndroidViewModelFactory from the application and a provider over a
 * ViewModelStore this module owns. View models from globalProvider are shared across the app and
 * are not tied to any screen's lifecycle. Both methods need onPlug to have run first.
 */
package org.jallavex.spreaded.module

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelProviderModule : Module {

    private lateinit var globalViewModelProvider: ViewModelProvider

    private val globalViewModelStore = ViewModelStore()

    private lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onPlug(application: Application) {
        viewModelFactory = ViewModelProvider.AndroidViewModelFactory(application)
        globalViewModelProvider = ViewModelProvider(globalViewModelStore, viewModelFactory)
    }

    /**
     * Uses the same factory with the caller's store, so these view models live only as long as
     * that owner.
     */
    fun providerFor(storeOwner: ViewModelStoreOwner) =
        ViewModelProvider(storeOwner, viewModelFactory)

    fun globalProvider() = globalViewModelProvider
}
