/*
 * Gson model wrapping the topics map, keyed by topic with per-topic details.
 */
package org.jallavex.peaky.network.model.response

import com.google.gson.annotations.SerializedName

data class TopicsRel(
    @SerializedName("topics")
    val topics: Map<String, TopicDetail>?,
)
