/*
 * Parcelable type/data pair that travels in notification intents; Gson fills it from the JSON
 * fields "type" and "data".
 */
package org.jallavex.dynamic.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationAction(
    @SerializedName("type")
    val type: String,

    @SerializedName("data")
    val data: String
) : Parcelable
