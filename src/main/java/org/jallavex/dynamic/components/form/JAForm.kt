/*
 * Holds one form as parsed by Gson. Once initProps runs, it splits the form's comma-separated
 * size, image and ratio strings into typed lists held in props.
 */
package org.jallavex.dynamic.components.form

import com.google.gson.annotations.SerializedName

data class JAForm(
    @SerializedName("formHieght") val formHieght: String?,
    @SerializedName("formID") val formID: String,
    @SerializedName("formImage") val formImage: String?,
    @SerializedName("formItemDetailList") val formItemDetailList: List<JAFormItemDetail>,
    @SerializedName("formTitle") val formTitle: String,
    @SerializedName("formWidth") val formWidth: String?,
    @SerializedName("zaribHeight") val zaribHeight: String?,
    @SerializedName("zaribWidth") val zaribWidth: String?
) {
    var isImageForm: Boolean = false
        private set
    /**
     * Reading props before initProps has run throws, since it is lateinit; calling initProps again
     * rebuilds it.
     */
    lateinit var props: JAFormProps
        private set

    fun initProps() {
        isImageForm = !formImage.isNullOrBlank()

        // Entries that fail to parse are dropped and nothing is trimmed: "100, 200" gives [100]
        // because " 200" fails toIntOrNull, and a null source gives an empty list.
        props = JAFormProps(
            formsWidth = formWidth?.split(",")
                ?.mapNotNull { it.toIntOrNull() } ?: listOf(),
            formsHeight = formHieght?.split(",")
                ?.mapNotNull { it.toIntOrNull() } ?: listOf(),
            images = formImage?.split(",")
                ?.filter { it.isNotBlank() } ?: listOf(),
            widthRatios = zaribWidth?.split(",")
                ?.mapNotNull { it.toFloatOrNull() } ?: listOf(),
            heightRatios = zaribHeight?.split(",")
                ?.mapNotNull { it.toFloatOrNull() } ?: listOf()
        )
    }
}
