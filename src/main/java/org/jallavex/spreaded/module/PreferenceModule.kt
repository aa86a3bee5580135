/*
 * On plug, opens the private preferences file "app-config.xml". Reading preferences before onPlug
 * has run throws, because the field is lateinit.
 */
package org.jallavex.spreaded.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

class PreferenceModule : Module {

    lateinit var preferences: SharedPreferences
        private set

    override fun onPlug(application: Application) {
        preferences = application.getSharedPreferences("app-config.xml", Context.MODE_PRIVATE)
    }
}
