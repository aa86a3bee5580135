/*
 * Declares access to keyed values: update callbacks given the old and new value, property
 * delegates that may take such a callback, a lazy reader, and release.
 */
package org.jallavex.appagent.core

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty

interface Injector {
    fun <T> onUpdate(key: Any, changeCallback: (T?, T) -> Unit)

    fun <T> immutableProperty(key: Any, changeCallback: ((T?, T) -> Unit)? = null): ReadOnlyProperty<Any, T?>

    fun <T> lazy(key: Any): Lazy<T?>

    fun <T> mutableProperty(key: Any, changeCallback: ((T?, T) -> Unit)? = null): ReadWriteProperty<Any, T?>

    fun release()
}
