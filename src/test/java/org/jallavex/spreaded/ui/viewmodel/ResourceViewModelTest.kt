/*
 * Tests ResourceViewModel and ResourceDataFetcher. Both run a fetch for the current params or id
 * and publish Resource states through data. SquareViewModel fails its first fetch, then returns
 * the square of the value. PositiveViewModel accepts only positive values through an overridden
 * validator. awaitState polls a LiveData until it reaches a state, so background results can be
 * observed from the test thread.
 */
package org.jallavex.spreaded.ui.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.delay
import org.jallavex.spreaded.net.Resource
import org.jallavex.spreaded.net.ResourceDataFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResourceViewModelTest {
    /**
     * Counts fetch calls across the view model's life. The first call throws to produce an error
     * state.
     */
    private var calls = 0

    private inner class SquareViewModel : ResourceViewModel<ResourceViewModel.PrimitiveParams<Int>, Int>(
        PrimitiveParams(0),
        { params ->
            calls++
            if (calls == 1) throw IllegalStateException("offline")
            params.value * params.value
        }
    )

    private inner class PositiveViewModel : ResourceViewModel<ResourceViewModel.PrimitiveParams<Int>, Int>(
        PrimitiveParams(0),
        { params -> params.value }
    ) {
        override val validator: (PrimitiveParams<Int>) -> Boolean = { it.value > 0 }
    }

    /**
     * Polls every 10 ms for up to 5 seconds, idling the main looper each time so values posted
     * from background work reach the LiveData. After the deadline it returns whatever value is
     * held, and the caller's assertion then fails.
     */
    private fun LiveData<Resource<Int>>.awaitState(state: Int): Resource<Int> {
        val deadline = System.currentTimeMillis() + 5000
        while (value?.state != state && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return value!!
    }

    @Test
    fun loadsFailsAndRetriesToSuccess() {
        val viewModel = SquareViewModel()
        val states = mutableListOf<Int>()
        viewModel.data.observeForever { states += it.state }

        viewModel.setParams { value = 7 }
        val error = viewModel.data.awaitState(Resource.STATE_ERROR)
        assertEquals("offline", error.error?.message)

        // The error carries a retry action that runs the fetch again, this time returning 7 * 7 =
        // 49.
        error.retry!!.run()
        val success = viewModel.data.awaitState(Resource.STATE_SUCCESS)

        assertEquals(49, success.data)
        // There are only two calls in all, so the initial PrimitiveParams(0) did not start a fetch
        // of its own.
        assertEquals(2, calls)
        // The observer first sees the idle state, before any loading.
        assertEquals(Resource.STATE_IDLE, states.first())
        assertTrue(states.indexOf(Resource.STATE_ERROR) < states.indexOf(Resource.STATE_SUCCESS))
    }

    @Test
    fun aSubclassValidatorIsUsed() {
        val viewModel = PositiveViewModel()
        viewModel.setParams { value = 3 }
        // 3 passes the validator, so the fetch runs and returns it unchanged.
        assertEquals(3, viewModel.data.awaitState(Resource.STATE_SUCCESS).data)
    }

    @Test
    fun aNewIdReplacesAnUnfinishedFetch() {
        // Id 1 takes 300 ms and id 2 returns at once, so the second id is set while the first
        // fetch is still running.
        val fetcher = ResourceDataFetcher<Int, Int>(object : ViewModel() {}) { id ->
            if (id == 1) delay(300)
            id
        }

        fetcher.id = 1
        fetcher.id = 2
        assertEquals(2, fetcher.data.awaitState(Resource.STATE_SUCCESS).data)

        // Waiting past 300 ms gives id 1's fetch time to finish had it kept running. data must
        // still hold 2, so the replaced fetch posts nothing.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, fetcher.data.value!!.data)
    }
}
