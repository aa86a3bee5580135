/*
 * Shows a centred text button set up from a page data map. initializeView applies text, colour,
 * size, font, padding for wrap-content sides, the dynamic background and click handling. It reads
 * layoutParams, so those must be in place before it runs. onMeasure handles a MATCH_PARENT side
 * that measured to zero inside a ConstraintLayout: it turns that side into a constraint to the
 * parent on both ends and posts a relayout.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.tbuonomo.viewpagerdotsindicator.setPaddingHorizontal
import com.tbuonomo.viewpagerdotsindicator.setPaddingVertical
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.dp

class PageButtonView(context: Context) : MaterialTextView(context), JAPageChildView,
    HasDynamicBG by HasDynamicBGImpl() {

    override var viewData: Map<String, *>? = null

    init {
        gravity = Gravity.CENTER
        // defaultTypeface is an extension on Context declared inside Config, so it can only be
        // reached within with(Config).
        typeface = with(Config) { context.defaultTypeface }
    }

    override var parent: JAPageParentView? = null

    override fun initializeView(page: Page, data: Map<String, *>) {
        text = data.getString("text")

        data.getColor("color")?.let {
            setTextColor(it)
        }

        data.getFloat("size")?.let {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, it)
        }

        data.getString("font")?.let {
            // Only "bold" and "light" are recognised, and any other value keeps the typeface set
            // in init; "light" applies NORMAL style to the current typeface.
            if (it == "bold") {
                setTypeface(typeface, Typeface.BOLD)
            } else if (it == "light") {
                setTypeface(typeface, Typeface.NORMAL)
            }
        }

        // Padding is added only for wrap-content sides; when layoutParams is null, neither branch
        // runs.
        if(layoutParams?.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setPaddingVertical(4.dp)
        }

        if(layoutParams?.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setPaddingHorizontal(16.dp)
        }

        loadBackgroundFrom(this, data as Map<String, Any>)

        handleClick(data)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val lp = layoutParams
        // The result is true when either the width rule or the height rule fires, and each also
        // block edits lp in place only when its own rule holds. Because or is an infix function
        // rather than ||, its argument is always evaluated, so both sides can be fixed in one
        // pass.
        val requestLayout = (measuredWidth == 0)
            .and(lp is ConstraintLayout.LayoutParams)
            .and(lp is ConstraintLayout.LayoutParams && lp.width == ViewGroup.LayoutParams.MATCH_PARENT)
            .and(lp is ConstraintLayout.LayoutParams &&
                    (lp.leftToLeft != ConstraintLayout.LayoutParams.PARENT_ID
                            || lp.rightToRight != ConstraintLayout.LayoutParams.PARENT_ID)
            ).also {

                // Example: the width is MATCH_PARENT, it measured 0 and leftToLeft is not the
                // parent, so the width becomes MATCH_CONSTRAINT and all four horizontal sides are
                // tied to the parent.
                if(!it) return@also

                val p = lp as ConstraintLayout.LayoutParams

                lp.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT

                p.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                p.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                p.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                p.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            }.or(

                (measuredHeight == 0)
                    .and(lp is ConstraintLayout.LayoutParams
                            && lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    .and(lp is ConstraintLayout.LayoutParams
                            && (lp.topToTop != ConstraintLayout.LayoutParams.PARENT_ID
                            || lp.bottomToBottom != ConstraintLayout.LayoutParams.PARENT_ID))
                    .also {

                        if(!it) return@also

                        val p = lp as ConstraintLayout.LayoutParams

                        lp.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                        p.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        p.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
            )

        // The edited params are reapplied in a posted runnable, after the current measure pass has
        // returned.
        if (requestLayout) post {
            layoutParams = lp
            requestLayout()
            forceLayout()
        }
    }
}
