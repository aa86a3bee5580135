/*
 * Holds values in a thread-safe map keyed by KeyType.
 */
package org.jallavex.appagent.simple

import java.util.concurrent.ConcurrentHashMap
import org.jallavex.appagent.core.StoreCenter

class SimpleStoreCenter<KeyType> :
    StoreCenter<KeyType> {

    private val data: ConcurrentHashMap<KeyType, Any?> = ConcurrentHashMap()

    override fun put(key: KeyType, what: Any) {
        data[key] = what
    }

    override fun <T> getCasted(key: KeyType): T {
        // A missing key returns null, and the cast to T is unchecked, so a type mismatch shows up
        // only where the caller uses the value.
        return data[key] as T
    }

    override fun remove(key: KeyType) {
        data.remove(key)
    }

}
