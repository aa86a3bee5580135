/*
 * Gson model of a topics response; getTopics turns the nested topics map into a list of its keys,
 * or null when rel or the map is missing.
 */
package org.jallavex.peaky.network.model.response

import com.google.gson.annotations.SerializedName

data class GetTopicsResponse(
    @SerializedName("applicationVersion")
    val applicationVersion: String?,

    @SerializedName("application")
    val application: String?,

    @SerializedName("rel")
    val rel: TopicsRel?,

    @SerializedName("platform")
    val platform: String?,
) {
    fun getTopics(): List<String>? = rel?.topics?.map { it.key }
}
