/*
 * Runs a repeating tick on uiHandler. start records the elapsed-realtime origin and posts the
 * updater, which reports elapsed time and the fraction done every notifyThreshold ms until
 * duration has passed. release stops the ticks and reports a cancel.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.os.SystemClock
import org.jallavex.spreaded.utils.uiHandler

class CountdownTimer(
    var duration: Long,
    var notifyThreshold: Long = 100L,
) {

    interface ProgressCallback {
        fun onProgress(timePassed: Long, percent: Float)
        fun onFinished(canceled: Boolean)
    }

    var callback: ProgressCallback? = null

    private var startTime: Long = 0
    private var stopped = false

    private val updater = object : Runnable {
        override fun run() {

            // This is checked first so that a tick already dispatched when release ran does
            // nothing.
            if (stopped) return

            val time = SystemClock.elapsedRealtime() - startTime

            if (time >= duration) {
                callback?.onFinished(false)
                return
            }

            val percent = time.toFloat() / duration.toFloat()

            callback?.onProgress(time, percent)

            uiHandler.postDelayed(this, notifyThreshold)
        }
    }

    fun start() {
        stopped = false
        startTime = SystemClock.elapsedRealtime()
        uiHandler.post(updater)
    }

    fun release() {
        stopped = true
        uiHandler.removeCallbacks(updater)
        callback?.onFinished(true)
    }
}
