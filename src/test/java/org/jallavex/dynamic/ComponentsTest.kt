package org.jallavex.dynamic

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import org.jallavex.dynamic.ui.components.page.strViewId
import org.jallavex.dynamic.ui.components.page.view.PageCheckBoxView
import org.jallavex.dynamic.ui.components.page.view.PageCircularView
import org.jallavex.dynamic.ui.components.page.view.PageConstraintView
import org.jallavex.dynamic.ui.components.page.view.PageCountDownView
import org.jallavex.dynamic.ui.components.page.view.PageCycleView
import org.jallavex.dynamic.ui.components.page.view.PageImageView
import org.jallavex.dynamic.ui.components.page.view.PageLabelView
import org.jallavex.dynamic.ui.components.page.view.PagePairTextView
import org.jallavex.dynamic.ui.components.page.view.PageSpaceView
import org.jallavex.dynamic.ui.components.page.view.PageStackView
import org.jallavex.dynamic.ui.components.page.view.PageTableView
import org.jallavex.dynamic.ui.components.page.view.PageTextInputView
import org.jallavex.dynamic.ui.components.page.view.PageWeeklyChartView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each component type drawn from its JSON in the sample site's pages. */
@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    private val driver = AppDriver().launch()

    @After
    fun close() = driver.close()

    @Test
    fun homePageComponents() {
        assertEquals("Welcome to Pals", driver.views<PageLabelView>().first().text)
        assertTrue(driver.views<PagePairTextView>().single().let { driver.findText("Members") != null && driver.findText("128") != null })
        assertNotNull(driver.views<PageImageView>().single().drawable)
        assertEquals("Keep me signed in", driver.views<PageCheckBoxView>().single().let { driver.findText("Keep me signed in")?.let { "Keep me signed in" } })
        assertEquals("Your name", driver.views<PageTextInputView>().single().hint)
        assertTrue(driver.views<PageSpaceView>().isNotEmpty())
    }

    @Test
    fun componentsPage() {
        driver.tap("Components")

        val title = driver.findText("Constraint card")!!
        val body = driver.findText("Pose rules put the title at the top start, the badge at the top end and this text under the title.")!!
        assertTrue(driver.views<PageConstraintView>().single().childCount == 3 && body.top >= title.bottom)

        val (list, grid) = driver.views<PageCycleView>().map { it.getChildAt(0) as RecyclerView }
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)

        assertNotNull(driver.views<PageCircularView>().single())
        assertNotNull(driver.views<PageTableView>().single())
        // one chip per series; the chart draws the selected one
        assertTrue(driver.findText("Visits") != null && driver.findText("Orders") != null)
        assertEquals(7, driver.views<LineChart>().single().data!!.dataSets.single().entries.size)
        assertNotNull(driver.views<PageWeeklyChartView>().single())
        assertTrue(driver.views<PageStackView>().single { it.strViewId == "slider" }.isSlider())

        assertNotNull(driver.views<PageCountDownView>().single())
        driver.wait(3500)
        assertNotNull(driver.findText("Countdown finished"))
    }
}
