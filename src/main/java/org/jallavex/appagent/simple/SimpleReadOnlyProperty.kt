/*
 * Reads a delegated property from the store under one fixed key on every access, so it always
 * reflects the currently stored value.
 */
package org.jallavex.appagent.simple

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.jallavex.appagent.core.ReadOnlyStore

/**
 * Property delegate that only reads value.
 *
 */
internal class SimpleReadOnlyProperty<T>(
    private val key: Any,
    private val readOnlyStore: ReadOnlyStore<Any>
) : ReadOnlyProperty<Any?, T?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return readOnlyStore.getCasted(key)
    }

}
