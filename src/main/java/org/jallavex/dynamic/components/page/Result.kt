/*
 * Gson-mapped result that carries the data maps and the page as a JSON string, which is parsed
 * into a Page on demand.
 */
package org.jallavex.dynamic.components.page

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import org.jallavex.dynamic.gson

data class Result(
    @SerializedName("data")
    val data: Map<String, Any>?,
    @SerializedName("initData")
    val initData: Map<String, Any>?,
    @SerializedName("page")
    val strPage: String,
) : Serializable {

    @Transient
    private var _page: Page? = null
    val page: Page
        get() {
            // Parses strPage only on first access and caches it, so later reads reuse the same
            // Page.
            if (_page == null) {
                _page = gson.fromJson(strPage, Page::class.java).also { it.data = data ?: emptyMap() }
            }
            println("page: ${gson.toJson(_page)}")
            return _page!!
        }
}
