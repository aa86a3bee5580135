/*
 * Tests DataFetcher, which turns an id into LiveData. It calls a fetch function for each new valid
 * id and forwards only that source's results to data. Here ids above zero are valid, and the fetch
 * function logs each id it is asked for. sources keeps each returned LiveData so the test can
 * answer it later.
 */
package org.jallavex.spreaded.net

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataFetcherTest {
    private val requested = mutableListOf<Int>()
    private val sources = mutableMapOf<Int, MutableLiveData<Result<String>>>()
    private val fetcher = DataFetcher<Int, String>({ it > 0 }) { id ->
        requested += id
        MutableLiveData<Result<String>>().also { sources[id] = it }
    }
    private val seen = mutableListOf<String?>()

    /**
     * Sets the answer on the id's source, then runs pending main-looper work so observers of data
     * see it before the next step.
     */
    private fun answer(id: Int, text: String) {
        sources.getValue(id).value = Result(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachNewValidIdIsFetchedAndOnlyItsResultsArePosted() {
        fetcher.data.observeForever { seen += it?.data }

        fetcher.id = 1
        answer(1, "one")
        fetcher.id = 1
        fetcher.id = -5
        fetcher.id = 2
        answer(1, "late one")
        answer(2, "two")

        // Setting 1 again does not fetch twice, and -5 fails the validator, so only 1 and 2 are
        // requested.
        assertEquals(listOf(1, 2), requested)
        // The late answer for 1 arrives after the switch to 2 and is dropped. A single null sits
        // between the two results.
        assertEquals(listOf("one", null, "two"), seen)
    }

    @Test
    fun aNullIdClearsTheDataAndTheOldIdsResultsStop() {
        fetcher.data.observeForever { seen += it?.data }

        fetcher.id = 1
        answer(1, "one")
        fetcher.id = null
        answer(1, "stale")

        assertEquals(listOf("one", null), seen)
    }
}
