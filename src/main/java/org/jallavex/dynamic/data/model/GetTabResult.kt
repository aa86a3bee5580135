/*
 * Gson envelope that pairs a response code with a tab bar result; both may be null.
 */
package org.jallavex.dynamic.data.model

import com.google.gson.annotations.SerializedName

data class GetTabResult(
    @SerializedName("code") val code: Int?,
    @SerializedName("result") val result: TabBar?
)
