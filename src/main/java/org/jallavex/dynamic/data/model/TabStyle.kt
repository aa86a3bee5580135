/*
 * Holds the tab bar's drawing settings, read from JSON through Gson: stroke width, stroke colour
 * string, corner radii, side and bottom margins, and shadow radius. It is parcelled as seven
 * values in declaration order, and CREATOR reads them back in that same order. Inserting a field
 * therefore means updating both methods at the same position.
 */
package org.jallavex.dynamic.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TabStyle(
    @SerializedName("strokeWidth")
    val strokeWidth: Int,
    @SerializedName("strokeColor")
    val strokeColor: String,
    @SerializedName("cornerRadii")
    val cornerRadii: FloatArray,
    @SerializedName("leftMargin")
    val leftMargin: Int,
    @SerializedName("rightMargin")
    val rightMargin: Int,
    @SerializedName("bottomMargin")
    val bottomMargin: Int,
    @SerializedName("shadowRadius")
    val shadowRadius: Float,
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(strokeWidth)
        dest.writeString(strokeColor)
        // writeFloatArray stores the array length before the values, and createFloatArray on the
        // reading side relies on that length to rebuild the array.
        dest.writeFloatArray(cornerRadii)
        dest.writeInt(leftMargin)
        dest.writeInt(rightMargin)
        dest.writeInt(bottomMargin)
        dest.writeFloat(shadowRadius)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabStyle> = object : Parcelable.Creator<TabStyle> {
            override fun createFromParcel(source: Parcel): TabStyle {
                // Kotlin evaluates these named arguments from top to bottom, so their order here
                // is the read order and must match writeToParcel.
                return TabStyle(
                    strokeWidth = source.readInt(),
                    strokeColor = source.readString()!!,
                    cornerRadii = source.createFloatArray()!!,
                    leftMargin = source.readInt(),
                    rightMargin = source.readInt(),
                    bottomMargin = source.readInt(),
                    shadowRadius = source.readFloat()
                )
            }

            override fun newArray(size: Int): Array<TabStyle?> {
                return arrayOfNulls(size)
            }
        }
    }

}
