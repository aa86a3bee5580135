/*
 * On application creation, instantiates each given module class, plugs it in, stores it in the
 * default AppAgent under its class name and notifies that name's listeners.
 */
package org.jallavex.spreaded.app

import android.app.Application
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance
import org.jallavex.appagent.core.AppAgent
import org.jallavex.spreaded.module.Module

abstract class JallavexApplication(private val modules: Array<KClass<out Module>>? = null) : Application() {

    override fun onCreate() {
        super.onCreate()
        modules?.forEach {
            val module = it.createInstance()
            module.onPlug(this)
            // Register the module for the AppAgent
            val agent = AppAgent.default
            val name = module.javaClass.name
            // Read before the put, so listeners get the replaced value alongside the new module.
            val prevModule = agent.readStore.getCasted<Any>(name)
            agent.writeStore.put(name, module)
            agent.changeListeners[name]?.forEach { listener ->
                listener(prevModule, module)
            }
        }
    }

}
