/*
 * Groups a response's forms with the order and process IDs they belong to.
 */
package org.jallavex.dynamic.components.form

import com.google.gson.annotations.SerializedName

data class JAFormObject(
    @SerializedName("allForm") val allForm: List<JAForm>,
    @SerializedName("orderID") val orderID: String,
    @SerializedName("processID") val processID: String
)
