/*
 * Checks that ComponentInjector runs the @Provides functions of a component's modules into an
 * AppAgent, and rejects classes without a component or without modules.
 */
package org.jallavex.appagent.ref

import org.jallavex.appagent.core.AppAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ComponentInjectorTest {
    data class Server(val url: String)

    @Module
    object NetModule {
        @Provides fun server() = Server("http://127.0.0.1")
        @Provides fun name() = "pals"
        @Provides fun nothing(): Any? = null
        fun notProvided() = 42L
    }

    @Component(modules = [NetModule::class])
    class AppComponent

    @Component(modules = [])
    class EmptyComponent

    class PlainClass

    private val agent = AppAgent()

    @Test
    fun providedObjectsAreStoredUnderTheirOwnKeysAndListenersAreTold() {
        val told = mutableListOf<Any?>()
        agent.newInjector().onUpdate<Server>(Server::class.java.name) { _, new -> told += new }

        // Each provided value lands under its own class key, so Server and String are read back
        // separately.
        ComponentInjector(agent).injectComponent(AppComponent::class)

        assertEquals(Server("http://127.0.0.1"), agent.inject<Server>())
        assertEquals("pals", agent.inject<String>())
        assertEquals(null, agent.inject<Long>())
        assertEquals(listOf(Server("http://127.0.0.1")), told)
    }

    @Test
    fun aClassWithoutComponentOrModulesIsRejected() {
        val injector = ComponentInjector(agent)
        assertThrows(IllegalStateException::class.java) { injector.injectComponent(PlainClass::class) }
        // A @Component with an empty modules list is rejected just like a class without the
        // annotation.
        assertThrows(IllegalStateException::class.java) { injector.injectComponent(EmptyComponent::class) }
    }
}
