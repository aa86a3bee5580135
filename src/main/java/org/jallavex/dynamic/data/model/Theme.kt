package org.jallavex.dynamic.data.model

import com.google.gson.annotations.SerializedName

/**
 * 主题
 */
data class Theme(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("version")
    val version: Int?,
    @SerializedName("statusBarStyle")
    val statusBarStyle: Int?,
    @SerializedName("dic")
    val dic: Map<String, Any>?,
)
