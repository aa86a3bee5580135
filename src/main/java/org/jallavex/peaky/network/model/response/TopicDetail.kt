/*
 * Gson model for one topic entry, holding only its addDate string.
 */
package org.jallavex.peaky.network.model.response

import com.google.gson.annotations.SerializedName

data class TopicDetail(
    @SerializedName("addDate")
    val addDate: String?
)
