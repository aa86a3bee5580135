/*
 * Tests ViewPagerSlider, which moves a ViewPager2 to its next page on a timer and wraps from the
 * last page to the first. It stops on stop or when the pager leaves the window. The pager has
 * three full-size text pages. after runs the main looper for a span of simulated time, so timed
 * steps can be counted.
 */
package org.jallavex.spreaded.utils

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewPagerSliderTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val pager = ViewPager2(activity).apply {
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 3
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                TextView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = "page $position"
            }
        }
    }

    private fun after(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun startedSliderAdvancesAndWrapsUntilStopped() {
        activity.setContentView(pager)
        val selected = mutableListOf<Int>()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) { selected += position }
        })
        val slider = ViewPagerSlider(pager, 2f)
        // Five seconds pass before start with no page change recorded, so creating the slider does
        // not start it.
        after(5)

        slider.start()
        after(1)
        // One second after start, only page 0 has been reported.
        assertEquals(listOf(0), selected)
        after(6)
        // With a 2-second interval, six more seconds give three steps: 1, 2 and a wrap back to 0.
        assertEquals(listOf(0, 1, 2, 0), selected)

        slider.stop()
        after(10)
        // After stop, no further page is selected.
        assertEquals(listOf(0, 1, 2, 0), selected)
    }

    @Test
    fun aDetachedPagerDoesNotAdvance() {
        activity.setContentView(pager)
        ViewPagerSlider(pager).start()
        after(1)
        // Replacing the content view detaches the pager.
        activity.setContentView(TextView(activity))

        after(10)
        // The pager stays on page 0 through 10 seconds while detached.
        assertEquals(0, pager.currentItem)
    }
}
