/*
 * Tests LocaleMan, which holds the chosen language and applies it to contexts. The app runs as a
 * LocaleManApp subclass through @Config, so the stored language is in force at start. setLocale
 * returns a context in the new language. setLocaleImplicitly updates an existing activity, its
 * base context and the application together.
 */
package org.jallavex.spreaded.multilang

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LocaleManTest.App::class)
class LocaleManTest {
    /**
     * Robolectric needs a concrete class it can instantiate as the test application.
     */
    class App : LocaleManApp()

    private val app = RuntimeEnvironment.getApplication()

    private fun android.content.Context.language() = resources.configuration.locales[0].language

    @Test
    fun theAppStartsInTheStoredLanguageAndContextsSwitchToANewOne() {
        assertEquals("en", LocaleMan.language)
        assertEquals("en", app.language())

        LocaleMan.language = "fa"
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        val context = LocaleMan.setLocale(activity)
        assertEquals("fa", context.language())
        // fa is a right-to-left language, so the returned context also switches layout direction.
        assertEquals(View.LAYOUT_DIRECTION_RTL, context.resources.configuration.layoutDirection)
        // setLocale also changes the JVM default locale, not just the returned context.
        assertEquals("fa", Locale.getDefault().language)

        LocaleMan.language = "de"
        LocaleMan.setLocaleImplicitly(activity, true)
        assertEquals("de", activity.language())
        assertEquals("de", activity.baseContext.language())
        assertEquals("de", app.language())
    }

    @Test
    fun aConfigurationChangeKeepsTheDefaultLanguage() {
        (app as App).onConfigurationChanged(Configuration(app.resources.configuration))
        // Handing the app a copy of its own current configuration must leave defaultLocale at en.
        assertEquals("en", LocaleMan.defaultLocale)
    }
}
