package org.jallavex.spreaded.multilang

import android.content.Context
import android.content.res.Configuration
import org.jallavex.spreaded.app.JallavexApplication
import org.jallavex.spreaded.module.Module
import kotlin.reflect.KClass

/**
 * You will need to extend [LocaleManApp] in your application
 */
open class LocaleManApp (
    modules: Array<KClass<out Module>>? = null
) : JallavexApplication(modules) {

    /**
     * The locale is applied before the base context is attached, so resources resolve in the
     * stored language from the start.
     */
    override fun attachBaseContext(base: Context) {
        val context = LocaleMan.setLocale(base)

        super.attachBaseContext(context)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Applies the stored language again, or the default when none is stored.
        LocaleMan.setLocaleImplicitly(this, true)

        super.onConfigurationChanged(newConfig)
    }


}
