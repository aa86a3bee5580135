/*
 * Contract for views that are configured from a JSON map plus ViewProps.
 */
package org.jallavex.dynamic.components.primitive

interface JAView {
    fun parse(json: Map<String, *>, props: ViewProps)
}
