package org.jallavex.appagent.ref

import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance
import kotlin.reflect.full.declaredFunctions
import org.jallavex.appagent.core.AppAgent
import org.jallavex.appagent.getKey

/**
 * ComponentInjector is responsible for calling the providers of a component's modules
 * and storing what they return.
 *
 * Providers returning null are skipped.
 */
class ComponentInjector internal constructor(private val appAgent: AppAgent) {

    /**
     * Enter point to start initialisation
     */
    fun <T : Any> injectComponent(componentClass: KClass<T>) {
        // A class without Component fails here before any module is touched.
        val component = componentClass.annotations.filterIsInstance<Component>().firstOrNull()
            ?: throw IllegalStateException(
                "Component must be annotated with ${Component::class.simpleName} class"
            )

        // An empty modules array is rejected rather than silently doing nothing.
        if (component.modules.isEmpty())
            throw IllegalStateException(
                "Component has not registered any modules in it. ${componentClass.simpleName}"
            )

        component.modules.forEach { module ->
            // A module that is a plain class, not an object, gets a new instance to call on.
            val moduleInstance = module.objectInstance ?: module.createInstance()
            module.declaredFunctions.filter {
                it.annotations.filterIsInstance<Provides>().isNotEmpty()
            }.forEach function@{ function ->
                val provided: Any = function.call(moduleInstance) ?: return@function
                // every provided instance is stored under its runtime class name
                val key = provided.getKey()

                // Read before the put so listeners receive the previous value as old.
                val old: Any? = appAgent.readStore.getCasted(key)
                appAgent.writeStore.put(key, provided)

                // Listeners run only after the new value is stored, so a read inside one sees it.
                appAgent.changeListeners[key]?.forEach {
                    it(old, provided)
                }
            }
        }
    }
}
