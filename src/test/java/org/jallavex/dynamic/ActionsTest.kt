/*
 * Drives the sample site's pages through AppDriver taps under Robolectric and checks what each
 * action leaves behind: the nav title, toasts, view state, and the "data" object the app sent in
 * its latest getAppURL request to the backend. Each ActionsTest test makes its own driver through
 * start, which stores it so the @After hook can close it. AccountTest builds its driver when JUnit
 * constructs the test instance and reads the app's preferences and database through
 * AppAgent.default to check what login writes and logout clears.
 */
package org.jallavex.dynamic

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.gson.JsonNull
import java.io.File
import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.module.DatabaseModule
import org.jallavex.dynamic.ui.components.page.strViewId
import org.jallavex.dynamic.ui.components.page.view.PageCheckBoxView
import org.jallavex.dynamic.ui.components.page.view.PageStackView
import org.jallavex.dynamic.ui.components.page.view.PageWeeklyChartView
import org.jallavex.spreaded.module.PreferenceModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The actions of the sample site's Actions page, each through a tap, and the data they hand on. */
@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    private lateinit var driver: AppDriver

    @After
    fun close() = driver.close()

    /**
     * The driver is stored before launch runs, so close can still stop its backend if launching
     * throws.
     */
    private fun start(site: File = File("stubs/site")) = AppDriver(site).also { driver = it }.launch()
    /**
     * The page data the app sent when it opened the latest page: the "data" object inside the JSON
     * body of the most recent recorded getAppURL request.
     */
    private fun lastPageData() = driver.backend.lastRequest("getAppURL").json()["data"].asJsonObject
    private fun title() = driver.byId<TextView>(R.id.tvNavTitle).text.toString()

    @Test
    fun putVarAndRemoveVarShapeTheDataOfTheNextPage() {
        // The Actions page's initData holds "source": "actions", so a missing "source" and a
        // present "greeting" on the next page show that removeVar and putVar both ran.
        start().tap("Actions").tap("Go With Vars")
        assertEquals("Deep Page", title())
        assertEquals("hello", lastPageData()["greeting"].asString)
        assertFalse(lastPageData().has("source"))
    }

    @Test
    fun messageAndModify() {
        // newToast gives text only for a toast shown since its previous call, so each check sees
        // just the toast that this tap caused.
        start().tap("Say Hello")
        assertEquals("Hello from Pals", driver.newToast())

        driver.tap("Actions").tap("Recolor Box").tap("Show Hidden Box")
        // Several PageStackViews are on screen, so each box is picked out by its strViewId.
        val boxes = driver.views<PageStackView>()
        // The colour literal is a Long in Kotlin because it is above Int.MAX_VALUE; toInt wraps it
        // to the signed ARGB int that ColorStateList reports.
        assertEquals(0xFFFFC107.toInt(), (boxes.single { it.strViewId == "colorBox" }.background as GradientDrawable).color!!.defaultColor)
        assertTrue(boxes.single { it.strViewId == "secretBox" }.isVisible)
    }

    @Test
    fun unknownTypeAndBlankTargetsDoNothing() {
        start().tap("Actions")
        // Clears what loading the Actions page recorded, so the null checks below see only
        // requests caused by the tap.
        driver.backend.clearRecords()
        driver.tap("Nothing Happens")
        assertEquals("Actions", title())
        assertNull(driver.backend.lastRequest("getAppURL"))
        assertNull(driver.backend.lastRequest("getTab"))
        assertNull(driver.newToast())
    }

    @Test
    fun reloadKeepsANullValueNull() {
        start(siteCopy { dir ->
            val page = File(dir, "pages/actions.json")
            // The replacement must match the page file's text exactly; the edited copy then
            // carries an explicit JSON null for "note" into the reload.
            page.writeText(page.readText().replace("\"initData\": {\"source\": \"actions\"}", "\"initData\": {\"source\": \"actions\", \"note\": null}"))
        }).tap("Actions").tap("Reload With Slug")
        assertEquals("actions", lastPageData()["source"].asString)
        // Gson's JsonObject.get returns null for a missing key, so the elvis treats an absent
        // "note" the same as a JSON null.
        assertTrue((lastPageData()["note"] ?: JsonNull.INSTANCE).isJsonNull)
    }

    @Test
    fun weeklyChartCellSendsTheServantIdAndDate() {
        start().tap("Components")
        // findViewById returns the first mainBox in depth-first order, the chart's first cell;
        // performClick does not settle, so settle is called next to let the request go out.
        driver.views<PageWeeklyChartView>().single().findViewById<View>(R.id.mainBox)!!.performClick()
        driver.settle()
        assertEquals("7", lastPageData()["serventID"].asString)
        assertEquals("1735948800000", lastPageData()["actionDate"].asString)
        assertEquals("101", lastPageData()["orderID"].asString)

        // Sara's first day has no flow: its cell opens the new-flow form
        driver.back()
        // selfAndDescendants is an extension declared inside AppDriver, so it needs the driver as
        // receiver; index 28 is the 29th mainBox in depth-first order.
        with(driver) { views<PageWeeklyChartView>().single().selfAndDescendants() }.filter { it.id == R.id.mainBox }[28].performClick()
        driver.settle()
        assertEquals("app/setFlowForm", driver.backend.lastRequest("getAppURL").json()["slug"].asString)
        assertEquals("8", lastPageData()["serventID"].asString)
        assertEquals("1735948800000", lastPageData()["actionDate"].asString)
    }

    @Test
    fun checkBoxTogglesOnTap() {
        // tap climbs from the label to its nearest clickable ancestor, and the box's checked state
        // is read through isSelected.
        start().tap("Keep me signed in")
        assertTrue(driver.views<PageCheckBoxView>().single().isSelected)
        driver.tap("Keep me signed in")
        assertFalse(driver.views<PageCheckBoxView>().single().isSelected)
    }
}

/** a.login and a.logout, in a JVM of their own: the app keeps its preferences and database process-wide. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit constructs a new instance for each test, so every test here gets a freshly launched
     * driver.
     */
    private val driver = AppDriver().launch()

    @After
    fun close() = driver.close()

    @Test
    fun loginSavesTheTokenAndLogoutClearsPreferencesAndDatabase() {
        driver.tap("Actions")
        // Set after the Actions page has loaded and before Log In, so the profile request that
        // login sends carries it.
        DataRepository.fcmToken = "device-1"
        driver.tap("Log In")
        val prefs = AppAgent.default[PreferenceModule::class.java].preferences
        assertEquals("demo-token", prefs.getString("token", null))
        assertEquals("09120000000", prefs.getString("phone-number", null))
        assertEquals("device-1", driver.backend.profiles().last()["firebaseToken"])

        // Raw SQL on the database's writable connection puts one row in each table, so logout has
        // something to clear.
        val db = AppAgent.default[DatabaseModule::class.java].database.openHelper.writableDatabase
        db.execSQL("INSERT INTO failed_requests (path, body, methodInfo) VALUES ('p', 'b', 'm')")
        db.execSQL("INSERT INTO network_response_cache (slug, body) VALUES ('home', '{}')")
        driver.tap("Log Out")
        assertFalse(DataRepository.isLogin())
        assertTrue(prefs.all.isEmpty())
        listOf("failed_requests", "network_response_cache").forEach { table ->
            db.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); assertEquals(table, 0, it.getInt(0)) }
        }
    }
}
