/*
 * Pairs text with an optional color string that is converted to an Android color int whenever it
 * is read.
 */
package org.jallavex.peaky.notification.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class TextMeta(
    val text: String?,
    @SerializedName("color") private val colorStr: String?
) {
    /**
     * Parsed again on each access, and any parse failure gives null.
     */
    val color: Int?
        get() = try {
            Color.parseColor(colorStr)
        } catch (e: Exception) {
            null
        }
}
