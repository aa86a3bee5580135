/*
 * Requests an expanded layout type, with an optional picture string.
 */
package org.jallavex.peaky.notification.model

import org.jallavex.peaky.notification.enums.BigStyleType

data class BigStyleMeta(val type: BigStyleType?, val picture: String?)
