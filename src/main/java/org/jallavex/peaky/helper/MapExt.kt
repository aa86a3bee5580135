/*
 * Removes entries whose key and value both match the other map, so {a=1,b=2} minus {a=1,b=3}
 * leaves {b=2}.
 */
package org.jallavex.peaky.helper

internal operator fun <A, B> Map<A, B>.minus(map: Map<A, B>) = toMutableMap().also {
    entries.forEach { entry ->
        if (map.containsKey(entry.key) && this[entry.key] == map[entry.key])
            it.remove(entry.key)
        else it[entry.key] = entry.value
    }
}
