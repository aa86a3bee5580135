/*
 * An editable text field that a page configures from a view-data map. Construction sets 16 dp
 * horizontal padding, 14 sp text and the configured default typeface. initializeView then
 * overrides text, hint, color, weight, alignment and size wherever the map gives them. Background,
 * visibility and shadow are handed to the field's own HasDynamicBGImpl, so each field owns a
 * separate drawable.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.tbuonomo.viewpagerdotsindicator.setPaddingHorizontal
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
import org.jallavex.spreaded.utils.dp

class PageTextInputView(context: Context) : AppCompatEditText(context),
    HasDynamicBG,
    JAPageChildView {

    override var parent: JAPageParentView? = null
    override var viewData: Map<String, *>? = null

    private val bgImpl = HasDynamicBGImpl()

    init {
        setPaddingHorizontal(16.dp)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTypeface(with(Config) { context.defaultTypeface })
    }

    override fun handleClick(data: Map<String, *>?) {
        // Forwards to JAPageChildView's implementation and adds nothing of its own.
        super<JAPageChildView>.handleClick(data)
    }

    override fun initializeView(page: Page, data: Map<String, *>) {
        // A value of the form "##@{data.key}" is looked up in the page data
        data.getString("text")?.takeIf { it.isNotBlank() }?.let {
            // Blank or absent text leaves the field unchanged; "##@{data.name}" becomes the key
            // "name", and whatever page.data holds under it, possibly null, is set.
            if (it.startsWith("##@{data.")) {
                val key = it.removePrefix("##@{data.").removeSuffix("}")
                setText(page.data.getString(key))
            } else {
                setText(it)
            }
        }
        data.getString("hint")?.takeIf { it.isNotBlank() }?.let {
            // The hint follows the same rule as the text.
            if (it.startsWith("##@{data.")) {
                val key = it.removePrefix("##@{data.").removeSuffix("}")
                setHint(page.data.getString(key))
            } else {
                setHint(it)
            }
        }
        data.getColor("color")?.let { setTextColor(it) }

        // Only "bold" and "light" act, restyling the current typeface; any other value keeps it as
        // it is.
        data.getString("font")?.let { fontType ->
            when (fontType) {
                "bold" -> setTypeface(typeface, Typeface.BOLD)
                "light" -> setTypeface(typeface, Typeface.NORMAL)
            }
        }

        data.getInt("alignment")?.let { alignment ->
            gravity = when (alignment) {
                1 -> Gravity.START
                2 -> Gravity.END
                else -> Gravity.CENTER
            }
        } ?: run { gravity = Gravity.CENTER }

        // Size is in sp; when absent, the 14 sp set at construction remains.
        data.getFloat("size")?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }

        loadBackgroundFrom(this, data as Map<String, Any>)
    }

    override fun loadBackgroundFrom(src: View, data: Map<String, Any>) {
        bgImpl.loadBackgroundFrom(src, data)
    }

}
