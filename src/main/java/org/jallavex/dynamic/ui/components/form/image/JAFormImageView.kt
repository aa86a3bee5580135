/*
 * Shows one page of a form as an image stretched to the view's width, and lays each field view
 * over it at a position scaled from the form's own coordinates. The image is loaded once at
 * construction. After that, every global layout pass runs layoutFields, which reads the image
 * view's measured size and moves each field's margins and size to match, so the fields follow the
 * image as it is measured and resized.
 */
package org.jallavex.dynamic.ui.components.form.image

import android.content.Context
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import org.jallavex.dynamic.components.form.JAFormProps
import org.jallavex.dynamic.imageLink
import org.jallavex.dynamic.ui.components.form.FormController
import org.jallavex.dynamic.ui.components.form.JAFormViewParent
import org.jallavex.spreaded.utils.ImageLoader

class JAFormImageView(
    formPageNumber: Int,
    formController: FormController,
    formProperties: JAFormProps,
    context: Context,
) : JAFormViewParent(formPageNumber, formController, formProperties, context) {

    /**
     * With a WRAP_CONTENT height, adjustViewBounds lets the view's height follow the loaded
     * image's aspect ratio, and that height is what the fields are scaled to.
     */
    private val imageView = ImageView(context).apply {
        adjustViewBounds = true
    }

    init {
        layoutDirection = LAYOUT_DIRECTION_LTR
        addView(imageView, MATCH_PARENT, WRAP_CONTENT)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        ImageLoader.loadImage(formProperties.images[formPageNumber].imageLink, imageView)

        // The listener is never removed, so it fires on every layout of the tree, not only the
        // first.
        imageView.viewTreeObserver.addOnGlobalLayoutListener { layoutFields() }
    }

    // Maps each field's rectangle from the form's original size onto the measured image size.
    private fun layoutFields() {
        val widthRatio = formProperties.widthRatios[formPageNumber].toFloat()
        val heightRatio = formProperties.heightRatios[formPageNumber].toFloat()

        val rawWidth = formProperties.formsWidth[formPageNumber].toInt()
        val rawHeight = formProperties.formsHeight[formPageNumber].toInt()

        formFields.forEach { (item, view) ->
            val left = if (item.topLeft.isEmpty()) 0f else (item.topLeft[0] * widthRatio)
            val top = if (item.topLeft.isEmpty()) 0f else (item.topLeft[1] * heightRatio)
            val right = (item.bottomRight.firstOrNull() ?: 1f) * widthRatio
            val bottom = (item.bottomRight.getOrNull(1) ?: 1f) * heightRatio

            // Worked example: with topLeft [200, 100], both ratios 1, a raw form of 1000 by 800
            // and a measured image of 500 by 400, actLeft is 200/1000*500 = 100 and actTop is
            // 100/800*400 = 50.
            val actLeft = (left / rawWidth) * imageView.measuredWidth
            val actTop = (top / rawHeight) * imageView.measuredHeight
            val actRight = (right / rawWidth) * imageView.measuredWidth
            val actBottom = (bottom / rawHeight) * imageView.measuredHeight

            // Params are set only when they change: setting them requests another layout, which
            // would run this listener again, frame after frame.
            val lp = view.layoutParams as MarginLayoutParams
            if (lp.leftMargin != actLeft.toInt() || lp.topMargin != actTop.toInt() ||
                lp.width != (actRight - actLeft).toInt() || lp.height != (actBottom - actTop).toInt()
            ) view.updateLayoutParams<MarginLayoutParams> {
                leftMargin = actLeft.toInt()
                topMargin = actTop.toInt()
                this.width = (actRight - actLeft).toInt()
                this.height = (actBottom - actTop).toInt()
            }
        }
    }
}
