/*
 * Checks the property delegates of an injector against one AppAgent: writes to the mutable
 * property publish under the Theme class key, and the other delegates read that store in their own
 * way.
 */
package org.jallavex.appagent.simple

import org.jallavex.appagent.core.AppAgent
import org.jallavex.appagent.core.immutableProperty
import org.jallavex.appagent.core.lazy
import org.jallavex.appagent.core.mutableProperty
import org.jallavex.appagent.lazyInject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class SimpleInjectorTest {
    data class Theme(val name: String)

    private val agent = AppAgent()
    private val injector = agent.newInjector()
    private val seen = mutableListOf<Pair<Theme?, Theme?>>()

    /**
     * Every assignment publishes and calls the callback with the previous and the new value, null
     * included.
     */
    private var theme by injector.mutableProperty<Theme> { old, new -> seen += old to new }
    private val shownTheme by injector.immutableProperty<Theme> { _, _ -> }
    /**
     * Reads the store once on first access and keeps that value, so it still gives dark after
     * light is published.
     */
    private val firstTheme by injector.lazy<Theme>()
    private val injectedTheme by lazyInject<Theme>(agent)

    @Test
    fun mutablePropertyPublishesAndOtherDelegatesReadTheStore() {
        theme = Theme("dark")
        assertEquals(Theme("dark"), firstTheme)
        assertEquals(Theme("dark"), injectedTheme)

        theme = Theme("light")
        assertEquals(Theme("light"), shownTheme)
        assertEquals(Theme("light"), agent.inject<Theme>())
        assertEquals(Theme("dark"), firstTheme)

        // Assigning null publishes null, which shownTheme then reads back.
        theme = null
        assertNull(shownTheme)
        assertEquals(listOf(null to Theme("dark"), Theme("dark") to Theme("light"), Theme("light") to null), seen)

        injector.release()
        // A released injector refuses new delegates with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { injector.mutableProperty<Theme>() }
    }

    @Test
    fun releaseDetachesEveryCallbackRegisteredForAKey() {
        val told = mutableListOf<String?>()
        val other = agent.newInjector()
        other.onUpdate<String?>("name") { _, new -> told += "first $new" }
        other.onUpdate<String?>("name") { _, new -> told += "second $new" }
        other.mutableProperty<String>("name")
        other.immutableProperty<String>("name")

        // Release detaches both callbacks and the two property delegates registered for "name".
        other.release()
        agent.publish("x", "name")

        assertEquals(emptyList<String?>(), told)
    }
}
