/*
 * Describes one bottom tab: the page it opens, its title, its icon, its badge count and optional
 * string parameters for opening that page. Gson fills it from the JSON keys, and the Parcelable
 * methods copy it field by field in a fixed order that CREATOR must mirror exactly.
 */
package org.jallavex.dynamic.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.LinkedHashMap

data class TabBarPage(
    /**
     * 入口页面地址
     */
    @SerializedName("startPage")
    var startPage: String,
    /**
     * 底部导航标题
     */
    @SerializedName("title")
    var title: String,
    /**
     * tab的图标
     */
    @SerializedName("icon")
    var icon: String,
    /**
     * tab角标，不需要用的时候就传0
     */
    @SerializedName("badge")
    var badge: Int = 0,
    /**
     * 开启页面的参数
     */
    @SerializedName("data")
    var data: Map<String,String>?,
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(startPage)
        dest.writeString(title)
        dest.writeString(icon)
        dest.writeInt(badge)
        // A 0/1 marker comes before the map so that null and an empty map stay distinct: null
        // writes only 0, while an empty map writes 1 and then size 0.
        if (data == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(data!!.size)
            data!!.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabBarPage> = object : Parcelable.Creator<TabBarPage> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): TabBarPage {
                // The non-null assertions throw if the parcel holds null at these positions, which
                // matches the non-nullable property types.
                val startPage = source.readString()!!
                val title = source.readString()!!
                val icon = source.readString()!!
                val badge = source.readInt()
                val dataIsNull = source.readInt() == 0
                val data = if (dataIsNull) {
                    null
                } else {
                    val size = source.readInt()
                    // A LinkedHashMap sized to the written count keeps entries in the order they
                    // were written, so {a=1, b=2} reads back with a before b.
                    LinkedHashMap<String?, String?>(size).apply {
                        for (i in 0 until size) {
                            val key = source.readString()
                            val value = source.readString()
                            put(key, value)
                        }
                    }
                }
                return TabBarPage(
                    startPage = startPage,
                    title = title,
                    icon = icon,
                    badge = badge,
                    data = data as Map<String, String>?
                )
            }

            override fun newArray(size: Int): Array<TabBarPage?> {
                return arrayOfNulls(size)
            }

        }
    }

}
