/*
 * Names the two expanded notification layouts a BigStyleMeta can request.
 */
package org.jallavex.peaky.notification.enums

enum class BigStyleType {
    BIG_TEXT,
    BIG_PICTURE
}
