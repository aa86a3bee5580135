/*
 * Holds one form item that Gson builds from JSON, using the keys given in the annotations; most
 * fields are nullable. String flags are turned into booleans by helper methods, and each helper
 * accepts only certain exact spellings. The coordinate lists topLeft and bottomRight stay unset
 * until initProps runs, so reading either one before that call throws
 * UninitializedPropertyAccessException.
 */
package org.jallavex.dynamic.components.form

import com.google.gson.annotations.SerializedName

data class JAFormItemDetail(
    @SerializedName("catchUrl")
    val catchUrl: String?,
    @SerializedName("collectionName")
    val collectionName: String?,
    @SerializedName("formID")
    val formID: String,
    @SerializedName("formItemDesingID")
    val formItemDesingID: String?,
    @SerializedName("formItemID")
    val formItemID: String,
    @SerializedName("formItemTypeCode")
    val formItemTypeCode: Int,
    @SerializedName("formItemTypeID")
    val formItemTypeID: String,
    @SerializedName("formItemTypeTitle")
    val formItemTypeTitle: String,
    @SerializedName("groupNumber")
    val groupNumber: String?,
    @SerializedName("isMultiple")
    val isMultiple: String?,
    @SerializedName("itemDesc")
    val itemDesc: String?,
    @SerializedName("itemHeight")
    val itemHeight: Float?,
    @SerializedName("itemName")
    val itemName: String,
    @SerializedName("itemPlaceholder")
    val itemPlaceholder: String?,
    @SerializedName("itemValue")
    val itemValue: String?,
    @SerializedName("itemlength")
    val itemLength: Float?,
    @SerializedName("itemtImage")
    val itemImage: String?,
    @SerializedName("itemx")
    val itemX: String?,
    @SerializedName("itemy")
    val itemY: String?,
    @SerializedName("mediaType")
    val mediaType: String?,
    @SerializedName("optionSelected")
    val optionSelected: String?,
    @SerializedName("orderOptions")
    val orderOptions: List<JAFormOrderOption>?,
    @SerializedName("pageNumber")
    val pageNumber: Int,
    @SerializedName("stringImageCollection")
    val stringImageCollection: Any?,
    @SerializedName("UIName")
    val uiName: String?,
    @SerializedName("dynamicFormOptionType")
    val dynamicFormOptionType: String?,
    @SerializedName("relatedFormItemID")
    val relatedFormItemID: String?,
    @SerializedName("formItemDesignNumber")
    val formItemDesignNumber: Int?,
    @SerializedName("operat")
    val operat: String?,
    @SerializedName("isHidden")
    val isHidden: Int?,
    @SerializedName("validator")
    val validator: JAFormValidator?,
    @SerializedName("continueWithError")
    val continueWithError: String?,
    @SerializedName("isRequired")
    val required: String?,
    @SerializedName("isNotActive")
    val isNotActive: String?,
) {
    // Built from itemX by initProps, which is its only writer because the setter is private; a
    // data class leaves body properties out of equals, hashCode and toString.
    lateinit var topLeft: List<Float>
        private set
    lateinit var bottomRight: List<Float>
        private set

    // Returns true only for the exact strings "on", "true" or "1", so null, "TRUE" or "yes" give
    // false.
    fun isMultiSelect() =
        isMultiple == "on" || isMultiple == "true" || isMultiple == "1"

    fun isRequired(): Boolean = required == "on" || required == "true" || required == "1"

    fun isInactive() = isNotActive == "on" || isNotActive == "true" || isNotActive == "1"

    // Unlike the other flags, "true" does not count here; only "1" or "on" do, and a null or blank
    // value gives false.
    fun isContinueWithError(): Boolean {
        return if (!continueWithError.isNullOrBlank()) {
            return continueWithError == "1" || continueWithError == "on"
        } else {
            false
        }
    }

    // Parses the comma-separated coordinates, skipping parts that are not numbers
    fun initProps() {
        // Pieces that fail to parse are dropped, so "10,20,x" gives [10.0, 20.0], and a null itemX
        // gives an empty list.
        topLeft = itemX?.split(",")?.mapNotNull { it.toFloatOrNull() } ?: emptyList()
        // Built from itemY in the same way.
        bottomRight = itemY?.split(",")?.mapNotNull { it.toFloatOrNull() } ?: emptyList()
    }
}
