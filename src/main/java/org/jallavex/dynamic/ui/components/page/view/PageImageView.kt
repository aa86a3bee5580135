/*
 * Renders one image element of a dynamic page from its data map. initializeView applies the steps
 * in a fixed order: background through the bgImpl delegate, then scale type, corner shape, image
 * source and finally click handling. Each step reads its own key, and the background, shape and
 * click steps run even when the map lacks the scale, radius or source keys.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.data.model.Lang
import org.jallavex.dynamic.imageLink
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.ImageLoader
import org.jallavex.spreaded.utils.dpF

class PageImageView(
    context: Context
) : ShapeableImageView(context), JAPageChildView, HasDynamicBG {

    override var parent: JAPageParentView? = null
    override var viewData: Map<String, *>? = null
    /**
     * One delegate per view; loadBackgroundFrom below only forwards to it.
     */
    private val bgImpl = HasDynamicBGImpl()

    override fun initializeView(
        page: Page,
        data: Map<String, *>,
    ) {
        loadBackgroundFrom(this, data as Map<String, Any>)

        // A missing key or any code outside 0 to 3 leaves the scale type the view already had.
        data.getInt("scaleType")?.let {
            when (it) {
                0 -> scaleType = ImageView.ScaleType.CENTER
                1 -> scaleType = ImageView.ScaleType.FIT_CENTER
                2 -> scaleType = ImageView.ScaleType.FIT_XY
                3 -> scaleType = ImageView.ScaleType.FIT_XY
            }
        }
        // The radius is either one number for all four corners or a map of per-corner values. Any
        // other type, including a missing key, yields null, and the assignment below then falls
        // back to a default shape.
        val shapeAppearance: ShapeAppearanceModel? = when (data["cornerRadius"]) {
            is Number -> {
                // The value is read again through getInt and converted to dp, so 8 gives 8.dpF on
                // every corner.
                val radius = data.getInt("cornerRadius")
                radius?.let { r ->
                    ShapeAppearanceModel.Builder().setAllCornerSizes(r.dpF).build()
                }
            }

            is Map<*, *> -> {
                // The unchecked cast only assumes string keys; values are read through getFloat
                // with a default, so a missing corner is 0, and are dp like the number form.
                val cornerRadiusDP = data["cornerRadius"] as? Map<String, Any?>

                cornerRadiusDP?.let {
                    val topLead = it.getFloat("topLead", 0F)!!.dpF
                    val topTrail = it.getFloat("topTrail", 0F)!!.dpF
                    val bottomTrail = it.getFloat("bottomTrail", 0F)!!.dpF
                    val bottomLead = it.getFloat("bottomLead", 0F)!!.dpF
                    // Direction comes from the Lang object held by AppAgent, not from the view's
                    // layout direction. Without a stored Lang, the corners are laid out
                    // left-to-right.
                    val lang = AppAgent.default.getLocalObject<Lang>()
                    val isRTL = lang != null && lang.direction == 1

                    // Leading/trailing corners swap sides in right-to-left layouts
                    ShapeAppearanceModel.Builder()
                        .setTopLeftCornerSize(if (isRTL) topTrail else topLead)
                        .setTopRightCornerSize(if (isRTL) topLead else topTrail)
                        .setBottomLeftCornerSize(if (isRTL) bottomTrail else bottomLead)
                        .setBottomRightCornerSize(if (isRTL) bottomLead else bottomTrail)
                        .build()
                }
            }

            else -> null
        }

        // The shape is assigned every time, so re-initializing without a radius drops an earlier
        // rounded shape instead of keeping it.
        shapeAppearanceModel = shapeAppearance ?: ShapeAppearanceModel()
        val src = data.getString("src")
        // A missing or blank source skips loading and leaves any previously shown drawable in
        // place.
        if (!src.isNullOrBlank()) {
            ImageLoader.loadImage(src.imageLink, this)
        }

        handleClick(data)
    }

    /**
     * This satisfies HasDynamicBG by forwarding to bgImpl.
     */
    override fun loadBackgroundFrom(src: View, data: Map<String, Any>) =
        bgImpl.loadBackgroundFrom(src, data)
}
