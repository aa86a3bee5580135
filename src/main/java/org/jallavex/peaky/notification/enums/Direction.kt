/*
 * Text direction for a notification; NotificationMeta defaults to RTL.
 */
package org.jallavex.peaky.notification.enums

enum class Direction {
    LTR, RTL
}
