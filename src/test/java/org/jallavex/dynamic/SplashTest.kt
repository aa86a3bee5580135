/*
 * Drives the app through its splash screen with AppDriver and checks where each kind of site
 * lands. The default site opens a PageViewActivity on the "home" page. A site whose splash carries
 * a tab bar opens the tabs. A site name that fails shows an error panel until a working name is
 * typed. Each test launches its own driver and closes it when done, through @After in the first
 * class and a finally block in the others.
 */
package org.jallavex.dynamic

import androidx.core.view.isVisible
import java.io.File
import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.data.model.Lang
import org.jallavex.dynamic.data.model.Theme
import org.jallavex.dynamic.tailor.R
import org.jallavex.dynamic.ui.activity.PageViewActivity
import org.jallavex.dynamic.ui.components.page.navigation.SimpleBottomNavView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var driver: AppDriver

    /**
     * Runs after the test, so the launched app is shut even when an assertion fails.
     */
    @After
    fun close() = driver.close()

    @Test
    fun goodSiteOpensTheStartPage() {
        driver = AppDriver().launch()

        assertTrue(driver.activity is PageViewActivity)
        assertEquals("home", driver.activity.intent.getStringExtra("slug"))
        assertNotNull(driver.findText("Welcome to Pals"))
        // Theme and Lang are expected to be stored as local objects in AppAgent.default once the
        // splash has loaded.
        assertNotNull(AppAgent.default.getLocalObject<Theme>())
        assertNotNull(AppAgent.default.getLocalObject<Lang>())
    }
}

@RunWith(RobolectricTestRunner::class)
class SplashTabBarTest {
    @Test
    fun siteWithATabBarOpensTheTabs() {
        // siteCopy hands the block a directory holding a copy of the site. The block copies the
        // "result" object of tabs/main.json into splash.json as its "tabBar" field before the app
        // is launched on that copy.
        val site = siteCopy { dir ->
            val splash = File(dir, "splash.json")
            val tabBar = com.google.gson.JsonParser.parseString(File(dir, "tabs/main.json").readText()).asJsonObject["result"]
            val json = com.google.gson.JsonParser.parseString(splash.readText()).asJsonObject
            json["result"].asJsonObject.add("tabBar", tabBar)
            splash.writeText(json.toString())
        }
        val driver = AppDriver(site).launch()
        try {
            assertTrue(driver.activity.intent.hasExtra("tabbar"))
            assertTrue(driver.views<SimpleBottomNavView>().single().isVisible)
            // Each label is passed as the assertion message, so a failure names the text that was
            // not found.
            listOf("One", "Two", "Three", "Tab One").forEach { assertNotNull(it, driver.findText(it)) }
        } finally {
            driver.close()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SplashSlugEntryTest {
    @Test
    fun unknownNameShowsTheErrorThenATypedNameLoads() {
        val driver = AppDriver(siteCopy("demo")).launch()
        try {
            val error = driver.byId<android.view.View>(org.jallavex.dynamic.R.id.error_state_panel)
            assertTrue(error.isVisible)
            // Records are cleared first, so lastRequest reports the request made by the retry and
            // not the one from launch.
            driver.backend.clearRecords()
            driver.tap("retry")
            // Retrying asks again for the name pals, and the panel stays up because that name
            // still fails.
            assertEquals("/webs/dynamic.php?name=pals", driver.backend.lastRequest("dynamic.php").uri())
            assertTrue(error.isVisible)

            // Typing demo and submitting is expected to replace the error with the page. settle
            // lets the load started by the click finish before the activity is checked.
            driver.type("etSlugName", "demo")
            driver.byId<android.view.View>(R.id.btnSubmitSlugName).performClick()
            driver.settle()

            assertTrue(driver.activity is PageViewActivity)
            assertNotNull(driver.findText("Welcome to Pals"))
        } finally {
            driver.close()
        }
    }
}
