/*
 * Exercises AppAgent storage by class key or by name, and its update listeners: which old and new
 * values they get, when they stop, and how subscribing during a publish behaves.
 */
package org.jallavex.appagent

import org.jallavex.appagent.core.AppAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class AppAgentTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty agent.
     */
    private val agent = AppAgent()

    @Test
    fun storedObjectIsReadBackByItsClassKey() {
        agent.store("token")
        assertEquals("token", agent.inject<String>())
        assertEquals("token", inject<String>(agent))
        agent.removeByKey<String>()
        assertNull(agent.inject<String>())
    }

    @Test
    fun listenersAreToldOldAndNewValueUntilReleased() {
        val injector = agent.newInjector()
        val seen = mutableListOf<Pair<String?, String?>>()
        injector.onUpdate<String?>("name") { old, new -> seen += old to new }

        agent.publish("a", "name")
        agent.publish("b", "name")
        // deliver tells listeners null as the old value and does not replace the stored one: the
        // removal below reports "b", not "c", as old.
        agent.deliver("c", "name")
        agent.removeObject("", "name")
        injector.release()
        // After release the value is still stored, but the released listener is no longer told.
        agent.publish("d", "name")

        assertEquals(listOf(null to "a", "a" to "b", null to "c", "b" to null), seen)
        assertEquals("d", agent.inject<String>("name"))
        assertThrows(IllegalStateException::class.java) { injector.release() }
    }

    @Test
    fun putKeysByRuntimeClassAndGetThrowsForAnAbsentClass() {
        val told = mutableListOf<Any?>()
        agent.newInjector().onUpdate<Any>(StringBuilder::class.java.name) { _, new -> told += new }
        val what: CharSequence = StringBuilder("x")

        // Stored under the runtime class StringBuilder, not the declared CharSequence.
        agent.put(what)

        assertEquals(what, agent[StringBuilder::class.java])
        assertEquals(listOf(what), told)
        assertThrows(IllegalStateException::class.java) { agent[Thread::class.java] }
    }

    @Test
    fun aListenerMaySubscribeAnotherWhileAPublishIsTellingListeners() {
        val seen = mutableListOf<String?>()
        agent.newInjector().onUpdate<String?>("name") { _, new ->
            if (new == "a") agent.newInjector().onUpdate<String?>("name") { _, later -> seen += later }
        }

        agent.publish("a", "name")
        agent.publish("b", "name")

        // The listener added while "a" is being published is not told of "a", only of the next
        // publish.
        assertEquals(listOf("b"), seen)
    }
}
