/*
 * Gson model for startup configuration: base and socket URLs, start page, and nested language,
 * theme and tab bar objects, all nullable.
 */
package org.jallavex.dynamic.data.model

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("baseURL") val baseURL: String?,
    @SerializedName("socketURL") val socketURL: String?,
    @SerializedName("startPage") val startPage: String?,
    @SerializedName("lang") val lang: Lang?,
    @SerializedName("theme") val theme: Theme?,
    @SerializedName("tabBar") val tabBar: TabBar?
)
