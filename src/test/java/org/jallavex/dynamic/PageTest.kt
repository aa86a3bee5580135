/*
 * Covers a page's chrome and colours. It checks the error panel and retry after a failed page
 * load, the nav bar with its title and theme background, a stack filling its page, and the page
 * context lookup through wrapped contexts. It also checks colour names that resolve through the
 * theme or as hex. Each test makes and closes its own driver in try/finally, because the first
 * test must queue a failure before launching.
 */
package org.jallavex.dynamic

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import java.io.File
import org.jallavex.dynamic.ui.components.page.parseColor
import org.jallavex.dynamic.ui.components.page.view.PageStackView
import org.jallavex.dynamic.ui.pageContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageTest {
    @Test
    fun pageShowsItsNavBarAndThemeAndRetriesAfterAnError() {
        val driver = AppDriver()
        try {
            // The failure is queued before launch, so the very first page load fails with status
            // 500.
            driver.backend.failNext("getAppURL", 500)
            driver.launch()
            val error = driver.byId<View>(R.id.error_state_panel)
            assertTrue(error.isVisible)

            // Retry loads the page again. That request is not failed, so the panel hides and the
            // page shows.
            driver.tap("retry")
            assertFalse(error.isVisible)
            val nav = driver.byId<View>(R.id.navBarLayout)
            assertTrue(nav.isVisible)
            assertEquals("Home", driver.byId<TextView>(R.id.tvNavTitle).text)
            assertNotNull(driver.findText("About"))
            // the theme's cBackground
            assertEquals(Color.WHITE, ((nav.parent as View).background as ColorDrawable).color)

            driver.tap("Components")
            assertEquals("Components", driver.byId<TextView>(R.id.tvNavTitle).text)
            assertNotNull(driver.findText("Demo"))

            // a view inflated under two theme wrappers still finds its page
            val page = driver.findText("Demo")!!.context.pageContext!!
            // pageContext must reach through both ContextThemeWrapper layers and return the same
            // page object.
            assertSame(page, ContextThemeWrapper(ContextThemeWrapper(page, 0), 0).pageContext)
        } finally {
            driver.close()
        }
    }

    @Test
    fun aPlainStackFillsItsPage() {
        val driver = AppDriver().launch()
        try {
            driver.tap("Tabs")
            // Walks up the parents from the tab's text to the nearest PageStackView.
            val stack = generateSequence(driver.findText("The first tab")) { it.parent as? View }.filterIsInstance<PageStackView>().first()
            // The stack's first child takes the whole height of the stack.
            assertEquals(stack.height, stack.getChildAt(0).height)
        } finally {
            driver.close()
        }
    }

    @Test
    fun colorsNameAThemeKeyOrAreHex() {
        val site = siteCopy { dir ->
            File(dir, "splash.json").let { it.writeText(it.readText().replace("\"cGray\":", "\"cBroken\": \"not a color\", \"cGray\":")) }
        }
        val driver = AppDriver(site).launch()
        try {
            // A theme key resolves to its colour from the loaded theme, while a name that is not a
            // key, like cc0000, is read as hex with full alpha.
            assertEquals(0xFF3F51B5.toInt(), "cPrimary".parseColor())
            assertEquals(0xFFCC0000.toInt(), "cc0000".parseColor())
            // A theme value that cannot be parsed and a missing key both give null.
            assertNull("cBroken".parseColor())
            assertNull("cMissing".parseColor())
        } finally {
            driver.close()
        }
    }
}
