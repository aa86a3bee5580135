/*
 * Stores only non-null map values and rebuilds nested lists and maps level by level, while leaf
 * values stay shared.
 */
package org.jallavex.spreaded.utils

fun <A, B> MutableMap<A, B>.putIfNotNull(key: A, value: B?) {
    if (value != null) this[key] = value
}

/**
 * Any collection comes back as a List, so sets lose their set type, and a null element throws
 * NullPointerException.
 */
fun Collection<*>.deepCopy(): List<*> =
    map {
        when (it) {
            is Collection<*> -> it.deepCopy()
            is Map<*, *> -> it.deepCopy()
            else -> it!!
        }
    }

/**
 * A null key throws NullPointerException, while null values are kept.
 */
fun <T> Map<T, *>.deepCopy(): Map<T, Any?> {
    val mapCopy = mutableMapOf<T, Any?>()
    entries.forEach {
        when (it.value) {
            is Collection<*> -> mapCopy[it.key!!] = (it.value as Collection<*>).deepCopy()
            is Map<*, *> -> mapCopy[it.key!!] = (it.value as Map<*, *>).deepCopy()
            else -> mapCopy[it.key!!] = it.value
        }
    }
    return mapCopy
}
