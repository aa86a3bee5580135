/*
 * Keeps delegated property values in one concurrent map keyed by the property alone, so all owners
 * using one delegate share values.
 */
package org.jallavex.appagent.core

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class MappedProperties : ReadWriteProperty<Any?, Any?> {
    private val mappedFields = ConcurrentHashMap<KProperty<*>, Any?>()

    override fun getValue(thisRef: Any?, property: KProperty<*>) = mappedFields[property]

    /**
     * Null removes the entry, as the map rejects null values.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) = value.let {
        if (it == null)
            mappedFields.remove(property)
        else
            mappedFields.put(property, it)
        Unit
    }
}
