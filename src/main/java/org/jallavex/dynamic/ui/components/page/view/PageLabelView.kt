/*
 * Renders one text element of a dynamic page. The constructor sets a centered gravity and the
 * configured default typeface. initializeView then applies text, hint, colors, font weight,
 * alignment and size from the element's data, followed by the dynamic background and click
 * handling. The text is either a literal or a value bound to a key in the page's own data.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl

class PageLabelView(context: Context) : MaterialTextView(context), JAPageChildView, HasDynamicBG {

    override var parent: JAPageParentView? = null
    override var viewData: Map<String, *>? = null
    private val bgImpl = HasDynamicBGImpl()

    /**
     * These defaults hold before any data arrives; initializeView later overwrites gravity in
     * every case.
     */
    init {
        gravity = Gravity.CENTER
        typeface = with(Config) { context.defaultTypeface }
    }

    override fun initializeView(page: Page, data: Map<String, *>) {
        val textValue = data.getString("text")
        if (!textValue.isNullOrBlank()) {
            // "##@{data.<key>}" binds the text to a value from the page data
            if (textValue.startsWith("##@{data.")) {
                // The marker is stripped to a key, so "##@{data.title}" reads key "title" from
                // page.data.
                text = page.data.getString(textValue.removePrefix("##@{data.").removeSuffix("}"))
            } else {
                text = textValue
            }
        } else {
            // Blank or missing text clears any earlier text rather than keeping it.
            text = ""
        }

        data.getString("hint")?.let {
            hint = it
        }

        data.getColor("hintColor")?.let {
            setHintTextColor(it)
        }

        data.getColor("color")?.let {
            setTextColor(it)
        }

        data.getColor("backColor")?.let {
            setBackgroundColor(it)
        }

        // The style is applied on top of the current typeface, and any other value leaves the font
        // unchanged.
        data.getString("font")?.let {
            when (it) {
                "bold" -> setTypeface(typeface, Typeface.BOLD)
                "light" -> setTypeface(typeface, Typeface.NORMAL)
            }
        }

        // A missing or unknown alignment resets the gravity to centered, matching the init
        // default.
        gravity = when (data.getInt("alignment")) {
            1 -> Gravity.START
            2 -> Gravity.END
            else -> Gravity.CENTER
        }

        // The size is in scaled pixels, so it follows the user's font scale setting.
        data.getFloat("size")?.let {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, it)
        }

        loadBackgroundFrom(this, data as Map<String, Any>)

        handleClick(data)
    }

    override fun loadBackgroundFrom(src: View, data: Map<String, Any>) =
        bgImpl.loadBackgroundFrom(src, data)

}
