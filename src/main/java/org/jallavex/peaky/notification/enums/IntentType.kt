/*
 * Labels an intent as a delete, click or action-button intent.
 */
package org.jallavex.peaky.notification.enums

enum class IntentType {
    DELETE, CLICK, ACTION
}
