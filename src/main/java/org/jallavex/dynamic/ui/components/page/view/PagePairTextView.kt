/*
 * Shows one key/value row, with a key label on the left and a value label pushed to the right edge
 * by a weighted spacer. The children are added once in init. initializeView then applies the
 * texts, colors, styles and sizes from the data map. It finishes by handing the background to the
 * delegated HasDynamicBG implementation.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.tbuonomo.viewpagerdotsindicator.setPaddingHorizontal
import com.tbuonomo.viewpagerdotsindicator.setPaddingVertical

import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.dp

class PagePairTextView(context: Context) : LinearLayoutCompat(context), JAPageChildView, HasDynamicBG by HasDynamicBGImpl() {

    override var parent: JAPageParentView? = null
    override var viewData: Map<String, *>? = null

    private val tvKey: TextView = TextView(context)
    private val tvValue: TextView = TextView(context)

    init {
        orientation = HORIZONTAL

        addView(tvKey, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The zero-size Space with weight 1 takes all leftover width, so the value label sits at
        // the right edge; its 24dp minimum width sets the gap between the labels.
        addView(Space(context).apply { minimumWidth = 24.dp }, LayoutParams(0, 0, 1F))
        addView(tvValue, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        setPaddingHorizontal(8.dp)
        setPaddingVertical(4.dp)
    }

    /**
     * If this is called again on the same view, every present entry overwrites the earlier
     * setting, while absent colors, styles and sizes keep their previous values.
     */
    override fun initializeView(page: Page, data: Map<String, *>) {
        tvKey.text = data.getString("keyText")
        tvValue.text = data.getString("valueText")

        data.getColor("keyColor")?.let { tvKey.setTextColor(it) }
        data.getColor("valueColor")?.let { tvValue.setTextColor(it) }

        // keyFont: 'bold'/'light'
        data.getString("keyFont")?.let {
            // Only "bold" and "light" change the style. "bold" keeps the current family and adds
            // bold, while "light" creates a normal-style copy, which can undo an earlier bold.
            when (it) {
                "bold" -> tvKey.setTypeface(tvKey.typeface, Typeface.BOLD)
                "light" -> tvKey.setTypeface(Typeface.create(tvKey.typeface, Typeface.NORMAL))
                // fallback: ignore unknown
            }
        }

        // valueFont: 'bold'/'light'
        data.getString("valueFont")?.let {
            // Same rule as the key style, applied to the value label.
            when (it) {
                "bold" -> tvValue.setTypeface(tvValue.typeface, Typeface.BOLD)
                "light" -> tvValue.setTypeface(Typeface.create(tvValue.typeface, Typeface.NORMAL))
                // fallback: ignore unknown
            }
        }

        // keySize / valueSize (sp)
        data.getFloat("keySize")?.let { tvKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
        data.getFloat("valueSize")?.let { tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }

        // The cast changes only the static type the background loader expects; the same map is
        // passed.
        loadBackgroundFrom(this, data as Map<String, Any>)
    }

}
