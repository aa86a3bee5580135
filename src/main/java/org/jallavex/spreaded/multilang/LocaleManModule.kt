/*
 * On plug, gives LocaleMan the application and makes "ar" the language used when none is stored.
 */
package org.jallavex.spreaded.multilang

import android.app.Application
import org.jallavex.spreaded.module.Module

class LocaleManModule : Module {

    override fun onPlug(application: Application) {
        LocaleMan.application = application
        LocaleMan.defaultLocale = "ar"
    }
}
