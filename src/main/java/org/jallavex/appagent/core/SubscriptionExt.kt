/*
 * Reified shortcuts that take the key from the type's JVM class name and pass it to the Injector
 * overloads that take a string key.
 */
package org.jallavex.appagent.core

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty

/**
 * For T = String the key is java.lang.String.
 */
inline fun <reified T> Injector.onUpdate(
    noinline changeCallback: (T?, T?) -> Unit,
) = onUpdate(T::class.java.name, changeCallback)

inline fun <reified T> Injector.immutableProperty(noinline changeCallback: (T?, T?) -> Unit): ReadOnlyProperty<Any, T?> =
    immutableProperty(T::class.java.name, changeCallback)

inline fun <reified T> Injector.mutableProperty(noinline changeCallback: ((T?, T?) -> Unit)? = null): ReadWriteProperty<Any, T?> =
    mutableProperty(T::class.java.name, changeCallback)

inline fun <reified T> Injector.lazy(): Lazy<T?> =
    lazy(T::class.java.name)
