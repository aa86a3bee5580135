/*
 * A GradientDrawable whose corner radius, fill color and border are read from a view-data map.
 * loadFrom returns whether it set anything, so the caller can decide whether to use the drawable.
 */
package org.jallavex.dynamic.ui.components.page.view.drawable

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.spreaded.utils.dp
import org.jallavex.spreaded.utils.dpF

/**
 * Background built from view data; radii are given in dp, as a plain number or per corner, and
 * converted to pixels.
 */
class DynamicBackgroundDrawable: GradientDrawable() {
    fun loadFrom(
        data: Map<String, @JvmWildcard Any>,
        radiusKey: String = "cornerRadius",
        backColorKey: String = "backColor",
        borderColorKey: String = "borderColor"
    ): Boolean {
        var hasBackgroundChange = false

        // A number gives all corners one radius; for example, 8 becomes 8.dpF pixels.
        if (data[radiusKey] is Number) {
            data.getFloat(radiusKey)?.let {
                cornerRadius = it.dpF
                hasBackgroundChange = true
            }
        } else {
            (data[radiusKey] as? Map<String, Any>)?.let {
                // A map gives x and y radii per corner in the order top-left, top-right,
                // bottom-right, bottom-left, with missing corners set to 0; this branch leaves
                // hasBackgroundChange as it is.
                cornerRadii = it.getFloat("topLead", 0f)!!.dpF.let { radius ->
                    floatArrayOf(
                        radius,
                        radius,
                        it.getFloat("topTrail", 0f)!!.dpF,
                        it.getFloat("topTrail", 0f)!!.dpF,
                        it.getFloat("bottomTrail", 0f)!!.dpF,
                        it.getFloat("bottomTrail", 0f)!!.dpF,
                        it.getFloat("bottomLead", 0f)!!.dpF,
                        it.getFloat("bottomLead", 0f)!!.dpF,
                    )
                }
            }
        }

        data.getColor(backColorKey)?.let {
            // The fill is set as a single-color ColorStateList.
            color = ColorStateList.valueOf(it)
            hasBackgroundChange = true
        }

        data.getColor(borderColorKey)?.let {
            // The border is always 2 dp wide.
            setStroke(2.dp, it)
            hasBackgroundChange = true
        }

        return hasBackgroundChange
    }
}
