/*
 * Write side of a keyed store; values put cannot be null.
 */
package org.jallavex.appagent.core

interface WriteOnlyStore<in KeyType> {
    fun put(key: KeyType, what: Any)
    fun remove(key: KeyType)
}
