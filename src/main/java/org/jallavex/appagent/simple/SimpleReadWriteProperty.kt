/*
 * Backs a delegated property with the agent under a fixed key: reads go to the agent's read store,
 * and writes either publish the value or remove the key.
 */
package org.jallavex.appagent.simple

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.jallavex.appagent.publishObject
import org.jallavex.appagent.removeObjectByKey
import org.jallavex.appagent.core.AppAgent

/**
 * Property delegate that updates and gets value.
 *
 */
internal class SimpleReadWriteProperty<T>(
    private val key: Any,
    private val appAgent: AppAgent
) :
    ReadWriteProperty<Any?, T?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return appAgent.readStore.getCasted(key)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // A null assignment takes the removal path instead of publishing, so null is never stored
        // as a value.
        if (value != null) {
            appAgent.publishObject(value, key)
        } else {
            appAgent.removeObjectByKey(key)
        }
    }

}
