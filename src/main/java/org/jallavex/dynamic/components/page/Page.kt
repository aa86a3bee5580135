package org.jallavex.dynamic.components.page

import com.google.gson.annotations.SerializedName

data class Page(
    @SerializedName("nav")
    val nav: Map<String, Any?>,
    @SerializedName("view")
    val view: Map<String, Any?>,
) {
    /**
     * Not set by Gson: Result.page fills it with the result's data when it parses the page.
     */
    lateinit var data: Map<String, Any?>
}
