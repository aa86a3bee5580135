/*
 * Shows a countdown as a circular progress ring with the time left beneath it, then replaces the
 * ring with child views built from the "actions" list once time runs out. initializeView stores
 * the page, turns "text" into milliseconds, starts the timer and loads the background. The timer's
 * callback drives both the ring and the label. The timer lives in a field, so a repeat start
 * reuses it. It is released after an uncanceled finish or when the view leaves the window.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.databinding.CircularProgressContentBinding
import org.jallavex.dynamic.formatDuration
import org.jallavex.dynamic.ui.pageContext
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.PageInflater
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl

class PageCountDownView : LinearLayoutCompat, JAPageChildView, HasDynamicBG {

    private val dynamicBGImpl = HasDynamicBGImpl()

    override var parent: JAPageParentView? = null
    override var viewData: Map<String, *>? = null

    override fun handleClick(data: Map<String, *>?) {
        super<JAPageChildView>.handleClick(data)
    }


    private lateinit var page: Page
    /**
     * Inflated without attaching, so the constructor can add it and set its gravity, and
     * onFinished can later remove it as one unit.
     */
    private val content = CircularProgressContentBinding.inflate(
        LayoutInflater.from(context), this, false)

    constructor(context: Context): super(context) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(content.root)
        (content.root.layoutParams as LayoutParams).gravity = Gravity.CENTER

        // The progress scale runs from 0 to 10000, so a fraction of 0.4567 becomes 4567 and the
        // ring moves in finer steps than whole percent; min can only be set from API level O.
        content.circularProgress.max = 10000
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            content.circularProgress.min = 0
        }
    }

    private fun startCountDown() {
        // An existing timer is reused, so a repeat call only swaps in the current duration and a
        // new callback before restarting.
        val timer = countdownTimer?.also { it.duration = milliSeconds } ?:
                CountdownTimer(milliSeconds, 60L).also { countdownTimer = it }
        timer.callback = object : CountdownTimer.ProgressCallback {
                            override fun onProgress(timePassed: Long, percent: Float) {

                                // Maps the timer's fraction onto the 0 to 10000 scale set in the
                                // constructor.
                                content.circularProgress.progress = (percent * 10000).toInt()

                                // Time left comes from the fraction, not timePassed: for 10000 ms
                                // at 0.25, it is 10000 - 2500 = 7500 ms.
                                val timeLeft = milliSeconds -
                                        (percent * self.milliSeconds.toFloat()).toLong()

                                content.tvTimeLeft.text = timeLeft.formatDuration()
                            }

                            override fun onFinished(canceled: Boolean) {
                                // A canceled finish leaves the ring shown and keeps the timer.
                                if (!canceled) {

                                    // Replace the progress view with the views described by "actions"
                                    removeView(content.root)

                                    // Throws if the context carries no page context. Each
                                    // "actions" entry is inflated and attached to this view; a
                                    // missing or non-list value adds nothing, leaving the view
                                    // empty.
                                    val pageContext = context.pageContext!!
                                    val inflater = PageInflater(pageContext, 0)

                                    (viewData?.get("actions") as? List<Map<String, Any>>)
                                        ?.also { list ->

                                            (0 until list.size).forEach { i ->

                                                inflater.inflate(
                                                    page = self.page,
                                                    data = list[i],
                                                    parent = self, attachToRoot = true)
                                            }
                                        }
                                    // Cleared so a later startCountDown builds a fresh timer.
                                    countdownTimer?.release()
                                    countdownTimer = null
                                }
                            }
                        }
        timer.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only releases the timer; the field keeps its reference.
        countdownTimer?.release()
    }

    private var milliSeconds: Long = 0L
    private var countdownTimer: CountdownTimer? = null
    private val self get() = this@PageCountDownView

    override fun initializeView(page: Page, data: Map<String, *>) {
        self.page = page
        // "text" holds whole seconds, so 5 becomes 5000 ms, and a missing key gives 0.
        milliSeconds = data.getInt("text", 0)!! * 1000L
        startCountDown()
        loadBackgroundFrom(self, data as Map<String, Any>)
    }

    override fun loadBackgroundFrom(src: View, data: Map<String, Any>) {
        dynamicBGImpl.loadBackgroundFrom(src, data)
    }
}
