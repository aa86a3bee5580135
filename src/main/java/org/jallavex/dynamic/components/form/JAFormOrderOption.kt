/*
 * Holds one order option parsed by Gson: its ID, title, and optional image and parentID.
 */
package org.jallavex.dynamic.components.form

import com.google.gson.annotations.SerializedName

data class JAFormOrderOption(
    @SerializedName("image") val image: String?,
    @SerializedName("orderOptionID") val orderOptionID: String,
    @SerializedName("parentID") val parentID: String?,
    @SerializedName("title") val title: String
)
