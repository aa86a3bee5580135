/*
 * Applies a view-data map to any View: it sets a DynamicBackgroundDrawable if that drawable took
 * any value, then visibility, then an elevation shadow. The one drawable is reused across calls,
 * so values from an earlier map stay unless a later map replaces them.
 */
package org.jallavex.dynamic.ui.components.page.view.drawable

import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.dynamic.ui.components.page.getInt

class HasDynamicBGImpl: HasDynamicBG {

    private val bg = DynamicBackgroundDrawable()

    override fun loadBackgroundFrom(src: View, data: Map<String, Any>) {
        val hasBackgroundChange = bg.loadFrom(data)

        src.background = if (hasBackgroundChange) bg else null

        // A visibility of 0 hides the view
        src.visibility = if ((data.getInt("visibility"))?.equals(0) == true) View.GONE
            else View.VISIBLE

        (data["shadow"] as? Map<String, Any>)?.let { shadow ->
            if (shadow.containsKey("shadowRadius")) {
                if ((shadow.getFloat("shadowRadius", 0f)!! > 0)) {
                    // shadowRadius is used as the elevation in pixels without conversion, and the
                    // outline follows the background shape when there is one.
                    src.elevation = (shadow.getFloat("shadowRadius")!!)
                    src.outlineProvider = if (src.background != null) ViewOutlineProvider.BACKGROUND
                                            else ViewOutlineProvider.PADDED_BOUNDS
                    // Shadow colors can only be set from API 28.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        shadow.getColor("shadowColor")?.let { shadowColor ->
                            src.outlineAmbientShadowColor = shadowColor
                            src.outlineSpotShadowColor = shadowColor
                        }
                    }
                } else src.elevation = 0f
            } else src.elevation = 0f
        } ?: run { src.elevation = 0f }
    }

}
