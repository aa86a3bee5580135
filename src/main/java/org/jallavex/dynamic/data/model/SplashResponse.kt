/*
 * Gson envelope holding a response code and a nullable configuration Result.
 */
package org.jallavex.dynamic.data.model

import com.google.gson.annotations.SerializedName

data class SplashResponse(
    @SerializedName("code") val code: Int?,
    @SerializedName("result") val result: Result?
)
