package org.jallavex.spreaded.net

/**
 * Tells whether there is any data
 */
interface IsDataEmpty {
    /**
     * True when there is nothing to show.
     */
    fun isEmpty(): Boolean
}
