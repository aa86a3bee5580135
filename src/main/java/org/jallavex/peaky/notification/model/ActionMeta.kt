/*
 * Holds the nullable title, type and data of one notification action, decoded from JSON.
 */
package org.jallavex.peaky.notification.model

data class ActionMeta(
    val title: String?,
    val type: String?,
    val data: String?
)
