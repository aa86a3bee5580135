/*
 * Advances a ViewPager2 on a timer. start and stop post a command to LiveData. Every command
 * change, scroll-state change or window attach calls decide, which keeps at most one delayed
 * goToNextPage pending. An advance is scheduled only while the pager is idle and attached and the
 * command is active. Dragging or detaching cancels the pending advance.
 */
package org.jallavex.spreaded.utils

import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

class ViewPagerSlider(
    val viewPager: ViewPager2,
    val pageVisibilityDuration: Float = 3.0F,
) {
    private val COMMAND_IDLE = 0
    private val COMMAND_ACTIVE = 1
    /**
     * Starts idle, so nothing moves until start is called.
     */
    private val command = MutableLiveData<Int>().apply { value = COMMAND_IDLE }
    private val stateObserver = Observer<Int> { decide() }
    private val pageChangedCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            decide()
        }
    }

    private val viewPagerAttachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            decide()
        }

        override fun onViewDetachedFromWindow(v: View) {
            uiHandler.removeCallbacks(goToNextPage)
        }
    }

    private val goToNextPage = Runnable {
        // The conditions are checked again here because the pager may have been dragged, detached
        // or left without an adapter after the post.
        if (ViewCompat.isAttachedToWindow(viewPager)
            && viewPager.scrollState != ViewPager2.SCROLL_STATE_DRAGGING
            && viewPager.adapter != null
        ) {
            val itemCount: Int = viewPager.adapter!!.itemCount
            if (itemCount <= 1) return@Runnable
            // Wraps from the last page to the first, so with 4 items index 3 goes to 0.
            val nextIndex: Int =
                if (viewPager.currentItem + 1 < itemCount) viewPager.currentItem + 1 else 0
            // The smooth scroll returns to idle and triggers decide, which schedules the next
            // advance.
            viewPager.setCurrentItem(nextIndex, true)
        }
    }

    init {
        viewPager.addOnAttachStateChangeListener(viewPagerAttachStateListener)
        viewPager.registerOnPageChangeCallback(pageChangedCallback)
        command.observeForever(stateObserver)
    }

    private fun decide() {
        if (viewPager.scrollState == ViewPager2.SCROLL_STATE_DRAGGING
            || !ViewCompat.isAttachedToWindow(viewPager)
        ) {
            uiHandler.removeCallbacks(goToNextPage)
            return
        }
        if (viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            val c = command.value
            if (c != null && c == COMMAND_IDLE) uiHandler.removeCallbacks(goToNextPage)
            else if (c != null && c == COMMAND_ACTIVE) {
                // The default 3.0 seconds becomes 3000 ms; a pending advance is replaced, not added.
                uiHandler.removeCallbacks(goToNextPage)
                uiHandler.postDelayed(
                    goToNextPage,
                    (pageVisibilityDuration * 1000).toLong()
                )
            }
        }
    }

    fun start() {
        // postValue delivers the command later on the main thread, and the observer then runs
        // decide.
        command.postValue(COMMAND_ACTIVE)
    }

    fun stop() {
        command.postValue(COMMAND_IDLE)
    }
}
