/*
 * Gson-mapped reply with a nullable code and a result listing actions as untyped maps.
 */
package org.jallavex.dynamic.data.model.setform

import com.google.gson.annotations.SerializedName

data class SetFormResponse(
    @SerializedName("code") val code: Int?,
    @SerializedName("result") val result: Result?
) {
    data class Result(
        @SerializedName("actions") val actions: List<Map<String, Any>>?
    )
}
