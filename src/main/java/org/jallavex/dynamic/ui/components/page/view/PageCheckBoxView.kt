/*
 * Builds a row with a weighted label and a 16dp square box whose background colour shows the
 * selected state. initializeView fills the label from the nested "text" map and loads the
 * background. It then reassigns isSelected so that setSelected paints the box from the view data.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.dp

class PageCheckBoxView(context: Context) :
    LinearLayoutCompat(context),
    JAPageChildView,
    HasDynamicBG by HasDynamicBGImpl() {

    override var parent: JAPageParentView? = null

    override var viewData: Map<String, *>? = null

    private val cb = ShapeableImageView(context)
    private val tv = MaterialTextView(context)

    init {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL

        tv.gravity = Gravity.CENTER
        // A zero width with weight 1 lets the label take all the space the box does not use.
        addView(tv, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1F))

        addView(cb, LayoutParams(16.dp, 16.dp))
        // A tap checks or unchecks the box.
        setOnClickListener { isSelected = !isSelected }

    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        // Without viewData there are no colours to read, so only the selected flag changes.
        if (viewData == null) return

        // isSelected is read when the runnable runs, so quick toggles end on the latest state; a
        // missing colour key leaves the box background unchanged.
        post {
            viewData?.getColor(
                if (isSelected) {
                    "boxSelectBackColor"
                } else {
                    "boxBackColor"
                }
            )?.let {
                cb.setBackgroundColor(it)
            }
        }
    }

    override fun initializeView(page: Page, data: Map<String, *>) {
        (data["text"] as? Map<String, Any>)?.let {
            tv.text = it.getString("text")
            it.getColor("backColor")?.let {
                tv.setBackgroundColor(it)
            }
            it.getColor("color")?.let {
                tv.setTextColor(it)
            }
        }

        loadBackgroundFrom(this, data as Map<String, Any>)

        // The self-assignment only triggers setSelected, which paints the box for the current
        // state.
        this.isSelected = this.isSelected
    }

}
