/*
 * Checks the app's navigation on the sample site: the tab bar and its selection, pushed pages and
 * pop-ups, orientation locks, going back with actions, reloads and the browser result link. Each
 * test uses one launched driver, created with the instance and closed after the test. The title is
 * read from the nav bar's title view, and the current destination from the NavHostFragment in
 * nav_host_fragment. What a page was loaded with comes from the body of the last getAppURL request
 * the backend saw.
 */
package org.jallavex.dynamic

import android.content.pm.ActivityInfo
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import org.jallavex.dynamic.ui.activity.BrowserResultActivity
import org.jallavex.dynamic.ui.activity.PageViewActivity
import org.jallavex.dynamic.ui.components.page.navigation.SimpleBottomNavView
import org.jallavex.dynamic.ui.fragments.DialogPageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tabs, sub-pages, pop-ups, going back with results, reloads and the browser result link. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val driver = AppDriver().launch()

    @After
    fun close() = driver.close()

    /**
     * This is a getter, so each read reflects the current screen.
     */
    private val title get() = driver.byId<TextView>(R.id.tvNavTitle).text.toString()
    private val navHost get() =
        (driver.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val navController get() = navHost.navController
    private fun lastPageData() = driver.backend.lastRequest("getAppURL").json()

    @Test
    fun tabBarSwitchesPagesAndFollowsTheSelection() {
        driver.tap("Tabs")
        // Opening Tabs asks the backend for the tab set with roleName main.
        assertEquals("main", driver.backend.lastRequest("getTab").json()["roleName"].asString)
        val bar = driver.views<SimpleBottomNavView>().single()
        assertEquals("Tab One", title)
        assertTrue(bar.getChildAt(0).isSelected)

        driver.tap("Two")
        assertEquals("Tab Two", title)
        assertEquals("tab_two", lastPageData()["slug"].asString)
        // The tab's data is passed in the page request under data.
        assertEquals("two", lastPageData()["data"].asJsonObject["tab"].asString)
        assertTrue(bar.getChildAt(1).isSelected && !bar.getChildAt(0).isSelected)

        // a pop-up over a tab leaves the selection as it is
        driver.tap("One").tap("Open Tab Dialog")
        assertNotNull(driver.findText("This is a pop-up page"))
        assertTrue(bar.getChildAt(0).isSelected)
    }

    @Test
    fun goPushesThePageAndAPopUpRepliesThroughItsRequestKey() {
        driver.tap("Components")
        // A pushed public page lands on the page_public destination.
        assertEquals(R.id.page_public, navController.currentDestination!!.id)
        assertEquals("Components", title)

        driver.back().tap("Dialog")
        assertTrue(navController.currentDestination!!.id == R.id.page_dialog_public &&
            navHost.childFragmentManager.fragments.any { it is DialogPageFragment })
        driver.tap("Close")
        assertNull(driver.findText("This is a pop-up page"))
        // Closing the pop-up sends its result back to the page that opened it, which shows it as
        // this toast.
        assertEquals("Dialog closed", driver.newToast())
    }

    @Test
    fun goLocksTheOrientationThePageAsksFor() {
        driver.tap("Components")
        // The Components page asks for portrait, and the image form, two levels deeper, asks for
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, driver.activity.requestedOrientation)
        driver.back().tap("Forms").tap("Image Form")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, driver.activity.requestedOrientation)
    }

    @Test
    fun backAndCloseHandTheirActionsToThePageLeft() {
        // Close Deep Page closes the page opened with vars. The page it returns to runs the action
        // handed back, which shows as a toast.
        driver.tap("Actions").tap("Go With Vars").tap("Close Deep Page")
        assertEquals("Actions", title)
        assertEquals("Deep page closed", driver.newToast())

        // Back Two Levels goes past Actions to the home page at page_0.
        driver.tap("Go With Vars").tap("Back Two Levels")
        assertEquals("Home", title)
        assertEquals(R.id.page_0, navController.currentDestination!!.id)
        assertEquals("Back two levels", driver.newToast())
    }

    @Test
    fun reloadLoadsTheGivenSlugInPlace() {
        driver.tap("Actions").tap("Reload With Slug")
        // Reload requests the given slug, deep, and shows it while staying on the page_public
        // destination.
        assertEquals("deep", lastPageData()["slug"].asString)
        assertEquals("Deep Page", title)
        assertEquals(R.id.page_public, navController.currentDestination!!.id)
    }

    @Test
    fun browserResultLinkReloadsThePage() {
        // The records are cleared so that lastPageData only sees requests made after the link
        // opens.
        driver.backend.clearRecords()
        driver.open("dynamic://pals.browser.result?action=paid")
        assertTrue(driver.activity is PageViewActivity)
        assertEquals("home", lastPageData()["slug"].asString)
        // No BrowserResult is left among AppAgent's local objects after the reload.
        assertNull(org.jallavex.appagent.core.AppAgent.default.getLocalObject<BrowserResultActivity.BrowserResult>())
    }
}
