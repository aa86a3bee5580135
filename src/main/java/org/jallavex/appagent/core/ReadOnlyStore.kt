/*
 * Read side of a keyed store, returning values typed by the caller.
 */
package org.jallavex.appagent.core

interface ReadOnlyStore<in KeyType> {
    fun <T> getCasted(key: KeyType): T?
}
