package org.jallavex.dynamic.tailor

import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.module.DatabaseModule
import org.jallavex.dynamic.module.PeakyModule
import org.jallavex.dynamic.module.WebserviceModule
import org.jallavex.dynamic.ui.ActionController
import org.jallavex.dynamic.ui.fragments.LogoutRemoteJob
import org.jallavex.spreaded.app.JallavexApplication
import org.jallavex.spreaded.data.CoroutineHandler
import org.jallavex.spreaded.module.JallavexInitializer
import org.jallavex.spreaded.module.PreferenceModule

/**
 * The app's Application: plugs the modules the app reads from the AppAgent store, in the order
 * they depend on each other, after setting what Config reads.
 */
class DynamicApplication : JallavexApplication(
    arrayOf(
        JallavexInitializer::class,
        PreferenceModule::class,
        DatabaseModule::class,
        WebserviceModule::class,
        PeakyModule::class,
    )
) {
    override fun onCreate() {
        // Config must be set before super.onCreate, since the plugged modules read it.
        Config.buildName = BuildConfig.FLAVOR
        Config.appVersionCode = BuildConfig.VERSION_CODE
        Config.loaderActivityClass = SplashActivity::class
        super.onCreate()

        // An HTTP 401 answer logs the user out, as a.logout does, then starts again, as a.restart
        // does; the interceptor tells it on OkHttp's thread.
        AppAgent.default.newInjector().onUpdate<Any?>("force_logout") { _, _ ->
            CoroutineHandler.launchOnBackground {
                // The logout finishes on the background thread before the restart is posted to the
                // main thread.
                LogoutRemoteJob()(this)
                CoroutineHandler.runOnMainThread { ActionController.restart(this@DynamicApplication) }
            }
        }
    }
}
