/*
 * Keeps the chosen language code in its own private preferences file. It pushes that code into a
 * context's resource configuration and into the JVM default Locale. setLocale prepares a base
 * context before it is attached, while setLocaleImplicitly rewrites the configuration of an
 * existing context and can walk its chain of base contexts. application must be set, either by
 * setLocale or directly, before language is read.
 */
package org.jallavex.spreaded.multilang

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

object LocaleMan {

    /**
     * Opened on first use and reused after that, so a later change of application does not reopen
     * it. Reading it while application is unset throws.
     */
    private val preference: SharedPreferences by lazy {
        application.getSharedPreferences("localeman.xml", Context.MODE_PRIVATE)
    }

    /**
     * Returns the language code of the desired language
     */
    var language: String
        get() {
            // Falls back to defaultLocale as it stands at this read, so changing the default only
            // matters while no language is stored.
            return preference.getString("__language", defaultLocale)!!
        }
        set(value) {
            // apply() writes to disk asynchronously, but the in-memory value is visible to the
            // next read.
            preference.edit().putString("__language", value).apply()
        }

    lateinit var application: Context

    var defaultLocale: String = "en"

    fun setLocale(c: Context): Context {
        // Keeps the first context seen, so later calls do not replace the application the
        // preferences come from.
        if (!LocaleMan::application.isInitialized) {
            application = c
        }
        updateResources(c, language)
        return updateResourcesLegacy(c, language)
    }

    fun setLocaleImplicitly(c: Context) {
        setLocaleImplicitly(c, false)
    }

    fun setLocaleImplicitly(c: Context, recursive: Boolean) {
        val locale = Locale(language)

        Locale.setDefault(locale)
        val res = c.resources
        val config = res.configuration
        try {
            config.locale = locale
        } catch (e: Throwable) {
        }

        config.setLocale(locale)

        try {
            res.updateConfiguration(config, res.displayMetrics)
        } catch (e: Throwable) {
        }
        if (recursive) {
            // Application is checked before ContextWrapper because Application is itself a
            // ContextWrapper. Its base context is updated once and the walk stops there, while
            // other wrappers recurse into their base context.
            when (c) {
                is Application -> {
                    setLocaleImplicitly(c.baseContext, false)
                }
                is ContextWrapper -> {
                    setLocaleImplicitly(c.baseContext, true)
                }
                else -> {
                    setLocaleImplicitly(c.applicationContext, true)
                }
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)

        return context.createConfigurationContext(configuration)
    }

    @Suppress("Deprecation")
    private fun updateResourcesLegacy(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val resources = context.resources

        val configuration = resources.configuration
        configuration.locale = locale
        configuration.setLayoutDirection(locale)

        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }
}
