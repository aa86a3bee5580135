/*
 * Checks that each component type on the sample site's home and Components pages is built from its
 * JSON into the expected view, reading the views back through AppDriver. The driver is lazy, so a
 * test may first swap site for an edited copy through changeComponents, and the copy is what gets
 * launched. The @After hook reads the driver as well, so it launches one for any test that never
 * used it. Some tests call initializeView directly on a live view to feed it new JSON, as an
 * action would.
 */
package org.jallavex.dynamic

import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import java.io.File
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
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each component type drawn from its JSON in the sample site's pages. */
@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    /** The site the driver serves; a test may set a changed copy before its first use of the driver. */
    private var site = File("stubs/site")
    /**
     * Created on first access, reading site at that moment, so a later change to site has no
     * effect.
     */
    private val driver by lazy { AppDriver(site).launch() }

    /**
     * Runs the Components page's text through change and writes the result into a copy of the
     * site, which the driver then serves; this must happen before anything touches driver.
     */
    private fun changeComponents(change: (String) -> String) {
        site = siteCopy { dir -> File(dir, "pages/components.json").let { it.writeText(change(it.readText())) } }
    }

    @After
    fun close() = driver.close()

    @Test
    fun homePageComponents() {
        assertEquals("Welcome to Pals", driver.views<PageLabelView>().first().text)
        // single() fails unless exactly one pair-text view exists; its two texts are looked up
        // anywhere on screen.
        assertTrue(driver.views<PagePairTextView>().single().let { driver.findText("Members") != null && driver.findText("128") != null })
        assertNotNull(driver.views<PageImageView>().single().drawable)
        // single() asserts there is exactly one checkbox view; its label is found by text on
        // screen.
        assertEquals("Keep me signed in", driver.views<PageCheckBoxView>().single().let { driver.findText("Keep me signed in")?.let { "Keep me signed in" } })
        assertEquals("Your name", driver.views<PageTextInputView>().single().hint)
        assertTrue(driver.views<PageSpaceView>().isNotEmpty())
    }

    @Test
    fun componentsPage() {
        driver.tap("Components")

        val title = driver.findText("Constraint card")!!
        val body = driver.findText("Pose rules put the title at the top start, the badge at the top end and this text under the title.")!!
        // The three children are the title, the badge and the body; body.top >= title.bottom shows
        // the pose rule placed the body below the title.
        assertTrue(driver.views<PageConstraintView>().single().childCount == 3 && body.top >= title.bottom)

        // Destructuring needs at least two cycle views: the first a list and the second a grid,
        // each wrapping its RecyclerView as child 0.
        val (list, grid) = driver.views<PageCycleView>().map { it.getChildAt(0) as RecyclerView }
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)

        assertNotNull(driver.views<PageCircularView>().single())
        assertNotNull(driver.views<PageTableView>().single())
        // one chip per series; the chart draws the selected one
        assertTrue(driver.findText("Visits") != null && driver.findText("Orders") != null)
        // The chart holds one dataset, the selected series, with 7 points.
        assertEquals(7, driver.views<LineChart>().single().data!!.dataSets.single().entries.size)
        assertNotNull(driver.views<PageWeeklyChartView>().single())
        assertTrue(driver.views<PageStackView>().single { it.strViewId == "slider" }.isSlider())

        assertNotNull(driver.views<PageCountDownView>().single())
        // The page's countdown starts at 3 seconds, so moving the clock 3500 ms ends it and shows
        // its finish text.
        driver.wait(3500)
        assertNotNull(driver.findText("Countdown finished"))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun cornersGivenOneByOneAreInDpLikeASingleRadius() {
        val page = driver.views<PageStackView>().first().page
        val corners = mapOf("topLead" to 12, "topTrail" to 12, "bottomTrail" to 12, "bottomLead" to 12)
        val image = driver.views<PageImageView>().single()
        image.initializeView(page, mapOf("cornerRadius" to corners, "backColor" to "#FFFFFF"))
        // getCornerSize with an empty RectF yields the absolute corner size; cornerRadii[0] is the
        // top-left corner's x radius in the background.
        assertEquals(24f, image.shapeAppearanceModel.topLeftCornerSize.getCornerSize(RectF()), 0f)
        assertEquals(24f, (image.background as GradientDrawable).cornerRadii!![0], 0f)
    }

    @Test
    fun aCountDownGivenNewSecondsCountsThem() {
        // A 600-second count cannot end within the test's 2500 ms wait, so seeing the finish text
        // proves the new value replaced the running count.
        changeComponents { it.replace("\"countDown\", \"text\": 3,", "\"countDown\", \"text\": 600,") }
        driver.tap("Components")
        val countDown = driver.views<PageCountDownView>().single()
        // as a.modify does, while the first count runs
        countDown.initializeView(driver.views<PageStackView>().first().page, countDown.viewData!! + ("text" to 2))
        driver.wait(2500)
        assertNotNull(driver.findText("Countdown finished"))
    }

    @Test
    fun aRecycledCycleItemActsOnItsOwnItem() {
        changeComponents {
            // The edits bind each item's "note" to the row label's value, give that label the
            // action "say" (an a.message), give the first card a note, and swap the #FFF3E0 card's
            // onClick for a note.
            it.replaceFirst("\"backColor\"}]", "\"backColor\"}, {\"viewID\": \"note\", \"dataProperty\": \"note\", \"viewProperty\": \"value\", \"actionID\": \"say\"}]")
                .replace("\"text\": \"Card pattern row\",", "\"text\": \"Card pattern row\", \"viewID\": \"note\", \"actions\": [{\"type\": \"a.message\", \"actionID\": \"say\"}],")
                .replace("\"#E3F2FD\",", "\"#E3F2FD\", \"note\": \"First note\",")
                .replace("\"#FFF3E0\", \"onClick\": [{\"type\": \"a.message\", \"value\": \"Second card tapped\"}]", "\"#FFF3E0\", \"note\": \"Second note\"")
        }
        driver.tap("Components")
        val list = driver.views<PageCycleView>().first().getChildAt(0) as RecyclerView
        // bindViewHolder(holder, 2) rebinds the holder made for position 0 to the item at position
        // 2, which after the edits has "Second note" and no onClick.
        val holder = list.findViewHolderForAdapterPosition(0)!!
        // the first card's holder recycled for the second card, which has no onClick
        list.adapter!!.bindViewHolder(holder, 2)
        holder.itemView.performClick()
        // No toast shows that the first card's onClick did not stay on the rebound holder.
        assertNull(driver.settle().newToast())
        with(driver) { holder.itemView.selfAndDescendants() }.filterIsInstance<PageLabelView>().single().performClick()
        // The label's action shows the note bound from position 2, not the first card's note.
        assertEquals("Second note", driver.settle().newToast())
    }
}
