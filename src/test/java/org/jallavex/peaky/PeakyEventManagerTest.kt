/*
 * Checks that PeakyEventManager forwards each event to every registered reporter. It also checks
 * that reporters can be added from another thread while events are being reported. Under the order
 * note below, the first test calls init with a reporter. The second test's init call is then
 * ignored, so it works with the manager already set up.
 */
package org.jallavex.peaky

import android.app.Application
import java.util.Collections
import kotlin.concurrent.thread
import org.jallavex.peaky.event.EventReporter
import org.jallavex.peaky.event.PeakyEventManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// init takes only its first call in the process, so the test that gives it reporters runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class PeakyEventManagerTest {
    /**
     * Records every callback as a string, so the tests can compare the exact sequence. The list is
     * synchronized because the second test adds reporters on one thread while events are reported
     * on another.
     */
    private class Recorder(override val id: Int) : EventReporter() {
        val seen: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onCreate(application: Application) { seen += "create" }
        override fun onDestroy() { seen += "destroy" }
        override fun newEvent(eventName: String?) { seen += "event $eventName" }
        override fun append(key: String?, value: String) { seen += "$key=$value" }
        override fun report() { seen += "report" }
        override fun reset() { seen += "reset" }
    }

    @Test
    fun eventsReachEachRegisteredReporter() {
        val first = Recorder(1)
        val second = Recorder(2)
        PeakyEventManager.init(RuntimeEnvironment.getApplication(), setOf(first))
        val events = PeakyEventManager.getInstance()
        events += second
        events.newEvent("open_page").append("slug", "home").report()
        events -= second
        events.newEvent("close").report()

        // The expected lists show three things. Each newEvent first resets every reporter. A
        // reporter added with += gets onCreate. A reporter removed with -= gets onDestroy and
        // nothing after it.
        assertEquals(listOf("create", "reset", "event open_page", "slug=home", "report", "reset", "event close", "report"), first.seen)
        assertEquals(listOf("create", "reset", "event open_page", "slug=home", "report", "destroy"), second.seen)
        // Indexing the manager looks a reporter up by its id, not by its position.
        assertSame(first, events[1])
    }

    @Test
    fun reportersMayBeRegisteredOnAnotherThreadWhileEventsAreReported() {
        PeakyEventManager.init(RuntimeEnvironment.getApplication())
        val events = PeakyEventManager.getInstance()
        // Registers 2000 reporters with ids 100 to 2099 while the loop below keeps reporting
        // events on the test thread.
        val registering = thread { repeat(2000) { events += Recorder(100 + it) } }

        while (registering.isAlive) events.newEvent("tick").append("at", "now").report()
        registering.join()

        // Every one of the 2000 ids must be found afterwards, so no registration was lost while
        // events were being delivered.
        assertEquals(2000, (100 until 2100).count { events[it] != null })
    }
}
