/*
 * Holds the optional validation rules for a form field, one JAFormValidationModel per rule kind;
 * each is null when the Gson input omits its key.
 */
package org.jallavex.dynamic.components.form

import com.google.gson.annotations.SerializedName

data class JAFormValidator(
    @SerializedName("required")
    val required: JAFormValidationModel?,
    @SerializedName("length")
    val length: JAFormValidationModel?,
    @SerializedName("valueNumber")
    val valueNumber: JAFormValidationModel?,
    @SerializedName("observe")
    val observe: JAFormValidationModel?,
    @SerializedName("format")
    val format: JAFormValidationModel?
)
