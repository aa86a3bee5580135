/*
 * Gson model for a set of named color strings; each field is nullable, so a key missing from the
 * JSON just stays null.
 */
package org.jallavex.dynamic.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName equals its property name, so the JSON keys must be spelled exactly the same,
 * cBackgorundTextView included.
 */
data class Dic(
    @SerializedName("cBackground") val cBackground: String?,
    @SerializedName("cPrimary") val cPrimary: String?,
    @SerializedName("cTextBody") val cTextBody: String?,
    @SerializedName("cTextBodyLight") val cTextBodyLight: String?,
    @SerializedName("cBackgorundTextView") val cBackgorundTextView: String?,
    @SerializedName("cReverse") val cReverse: String?,
    @SerializedName("c") val c: String?,
    @SerializedName("cBackgroundInner") val cBackgroundInner: String?,
    @SerializedName("cGray") val cGray: String?,
    @SerializedName("cGrayLight") val cGrayLight: String?,
    @SerializedName("cRed") val cRed: String?,
    @SerializedName("cTabNormalItem") val cTabNormalItem: String?,
    @SerializedName("cTabSelectedItem") val cTabSelectedItem: String?,
    @SerializedName("cNavBarColor") val cNavBarColor: String?
)
