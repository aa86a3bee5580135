/*
 * Open base of view layout and styling properties; each one is nullable and defaults to null when
 * unset.
 */
package org.jallavex.dynamic.components.primitive

open class ViewProps(
    val width: Int? = null,
    val height: Int? = null,
    val aspectRatio: String? = null,
    val viewId: String? = null,
    val visibility: Int? = null,
    val backgroundColor: String? = null,
    val borderColor: String? = null,
    val borderWidth: Float? = null,
    val borderRadius: Float?= null,
)
