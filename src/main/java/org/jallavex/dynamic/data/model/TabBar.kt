/*
 * Holds the bottom navigation's tab pages and optional style, filled from JSON by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel writes
 * the page count, then each page through TabBarPage's own writer, then a 0/1 flag and the style
 * only when it is present. CREATOR reads everything back in that same order, so the two methods
 * must change together.
 */
package org.jallavex.dynamic.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * 底部导航
 */
data class TabBar(
    /**
     * 底部tab数组
     */
    @SerializedName("pages")
    val pages: List<TabBarPage>,
    /**
     * tab样式
     */
    @SerializedName("style")
    var style: TabStyle?,
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pages.size)
        pages.forEach {
            it.writeToParcel(dest, flags)
        }
        // The flag lets a null style survive the trip; two pages plus a style are written as 2,
        // page, page, 1, style.
        if (style == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            style!!.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabBar> = object : Parcelable.Creator<TabBar> {
            override fun createFromParcel(source: Parcel): TabBar {
                val pages = ArrayList<TabBarPage>().apply {
                    // The count is read once before the loop starts, which keeps the page bytes
                    // that follow aligned.
                    for (i in 0 until source.readInt()) {
                        add(TabBarPage.CREATOR.createFromParcel(source))
                    }
                }
                val isStyleNull = source.readInt() == 0
                val style = if (isStyleNull) {
                    null
                } else {
                    TabStyle.CREATOR.createFromParcel(source)
                }
                return TabBar(
                    pages = pages,
                    style = style
                )
            }

            override fun newArray(size: Int): Array<TabBar?> {
                return arrayOfNulls(size)
            }
        }
    }

}
