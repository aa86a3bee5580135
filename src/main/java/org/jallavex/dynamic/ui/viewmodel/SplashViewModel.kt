/*
 * Binds DataRepository.loadSplash to a resource view model that yields a SplashResponse.
 */
package org.jallavex.dynamic.ui.viewmodel

import org.jallavex.dynamic.Config
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.data.model.SplashResponse
import org.jallavex.spreaded.ui.viewmodel.ResourceViewModel

class SplashViewModel :
    ResourceViewModel<SplashViewModel.Params, SplashResponse>(Params(), DataRepository::loadSplash) {
    /**
     * slugName defaults to Config.buildName, read when each Params is built; as a var it can be
     * replaced afterwards.
     */
    class Params(var slugName: String = Config.buildName)
}
