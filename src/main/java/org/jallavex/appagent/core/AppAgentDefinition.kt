/*
 * Declares a keyed object store with publish, deliver and removal, keyed by default on the runtime
 * class name; inject reads through getCasted with the reified class's key.
 */
package org.jallavex.appagent.core

import org.jallavex.appagent.getKey
import kotlin.reflect.KClass

interface AppAgentDefinition {
    fun KClass<*>.toKey(): String = getKey()

    fun store(what: Any, key: Any = what.getKey())

    fun <T : Any> getCasted(key: Any): T?

    fun <T> publish(what: Any, key: Any = what.getKey())

    fun deliver(what: Any, key: Any)

    fun removeObject(what: Any, key: Any = what.getKey())

    fun removeByKey(key: Any)
}

inline fun <reified T : Any> AppAgentDefinition.inject(): T? = getCasted(T::class.toKey())
