package org.jallavex.spreaded.ui.viewmodel

import android.os.Looper
import org.jallavex.spreaded.net.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResourceViewModelTest {
    private var calls = 0

    private inner class SquareViewModel : ResourceViewModel<ResourceViewModel.PrimitiveParams<Int>, Int>(
        PrimitiveParams(0),
        { params ->
            calls++
            if (calls == 1) throw IllegalStateException("offline")
            params.value * params.value
        }
    )

    private fun SquareViewModel.awaitState(state: Int): Resource<Int> {
        val deadline = System.currentTimeMillis() + 5000
        while (data.value?.state != state && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return data.value!!
    }

    @Test
    fun loadsFailsAndRetriesToSuccess() {
        val viewModel = SquareViewModel()
        val states = mutableListOf<Int>()
        viewModel.data.observeForever { states += it.state }

        viewModel.setParams { value = 7 }
        val error = viewModel.awaitState(Resource.STATE_ERROR)
        assertEquals("offline", error.error?.message)

        error.retry!!.run()
        val success = viewModel.awaitState(Resource.STATE_SUCCESS)

        assertEquals(49, success.data)
        assertEquals(2, calls)
        assertEquals(Resource.STATE_IDLE, states.first())
        assertTrue(states.indexOf(Resource.STATE_ERROR) < states.indexOf(Resource.STATE_SUCCESS))
    }
}
