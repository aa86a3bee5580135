/*
 * Gson model holding language code, version and direction as non-null Ints; Gson skips the
 * constructor, so a missing key reads as 0.
 */
package org.jallavex.dynamic.data.model

import com.google.gson.annotations.SerializedName

data class Lang(
    @SerializedName("code") val code: Int,
    @SerializedName("version") val version: Int,
    @SerializedName("direction") val direction: Int
)
