/*
 * Gson-mapped response envelope with a nullable numeric code and a nullable Result payload.
 */
package org.jallavex.dynamic.components.page

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageResult(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("result")
    val result: Result?,
) : Serializable
