/*
 * Checks the string preference delegate. A property backed by prefs.string reads its default until
 * written. Writes are stored in the SharedPreferences under its key, and the default comes back
 * after null is written.
 */
package org.jallavex.spreaded.data

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsDelegatesTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)

    private inner class Profile {
        var name by prefs.string("name", "guest")
    }

    @Test
    fun stringReadsTheDefaultThenWhatWasWritten() {
        val profile = Profile()
        assertEquals("guest", profile.name)

        profile.name = "Sara"
        // A fresh Profile reads the same value, so the value lives in the preferences and not in
        // the object.
        assertEquals("Sara", Profile().name)
        assertEquals("Sara", prefs.getString("name", null))

        profile.name = null
        assertEquals("guest", profile.name)
    }
}
