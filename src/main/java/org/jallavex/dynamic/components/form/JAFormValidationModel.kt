/*
 * Holds one validation rule parsed by Gson; every field is nullable and mutable, and type selects
 * the kind of rule.
 */
package org.jallavex.dynamic.components.form

import com.google.gson.annotations.SerializedName

/**
 * validation rule of a form field
 */
data class JAFormValidationModel(
    @SerializedName("error") var error: String?,
    @SerializedName("type") var type: String?,
    @SerializedName("min") var min: String?,
    @SerializedName("max") var max: String?,
    @SerializedName("value") var value: String?,
    @SerializedName("referTo") var referTo: String?,
    @SerializedName("otherFieldName") var otherFieldName: String?
) {

    companion object {
        const val TYPE_MIN = "min"
        const val TYPE_MAX = "max"
        const val TYPE_REGEX = "regex"
        const val TYPE_RANGE = "range"
    }

    /**
     * Uses plain equality, so matching is case-sensitive and a null type matches no constant.
     */
    fun isType(type: String) = this.type == type
}
