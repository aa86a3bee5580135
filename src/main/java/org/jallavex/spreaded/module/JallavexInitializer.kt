/*
 * Hands the application to JallavexCore.init when this module is plugged in.
 */
package org.jallavex.spreaded.module

import android.app.Application
import org.jallavex.spreaded.utils.JallavexCore

class JallavexInitializer : Module {

    override fun onPlug(application: Application) {
        JallavexCore.init(application)
    }
}
