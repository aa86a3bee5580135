/*
 * Builds string keys from objects, classes and types, and reads or changes an AppAgent's store by
 * key. publishObject and removeObjectByKey read the old value before writing, then pass old and
 * new (null on removal) to each listener of that key.
 */
package org.jallavex.appagent

import org.jallavex.appagent.core.AppAgent
import kotlin.jvm.java
import kotlin.reflect.KClass
import kotlin.reflect.KType

fun Any.getKey(): String = javaClass.name

fun KClass<*>.getKey(): String = java.name

/**
 * Uses the type's text, which includes type arguments and nullability, so it need not match a
 * class-name key.
 */
fun KType.getKey(): String = toString()

inline fun <reified T : Any> toAppAgentKey(): String = T::class.java.name

inline fun <reified T : Any> inject(
    appAgent: AppAgent = AppAgent.default,
    key: Any = toAppAgentKey<T>()
): T? = appAgent.store.getCasted(key)

inline fun <reified T : Any> lazyInject(
    appAgent: AppAgent = AppAgent.default,
    key: Any = toAppAgentKey<T>()
): Lazy<T?> = lazy { appAgent.inject<T>(key) }

fun AppAgent.publishObject(what: Any, key: Any = what::class.getKey()) {
    val original = readStore.getCasted<Any?>(key)
    writeStore.put(key, what)
    changeListeners[key]?.forEach { it(original, what) }
}

fun AppAgent.removeObjectByKey(key: Any) {
    val original = readStore.getCasted<Any?>(key)
    writeStore.remove(key)
    changeListeners[key]?.forEach { it(original, null) }
}
