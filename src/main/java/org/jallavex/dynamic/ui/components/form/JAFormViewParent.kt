/*
 * Base view for one form page. Each field passed to addField goes into a map keyed by its item
 * detail and into the container returned by getFormContainer. A single title view is also added to
 * that container, and handleValidationResult sends each field its own error. The title is added
 * before the first field because both addField and showTitle call ensureTitleTextView first.
 * Subclasses can place the fields somewhere else by overriding getFormContainer.
 */
package org.jallavex.dynamic.ui.components.form

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.tbuonomo.viewpagerdotsindicator.setPaddingVertical

import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.components.form.JAFormProps
import org.jallavex.spreaded.utils.dp

abstract class JAFormViewParent constructor(
    val formPageNumber: Int,
    val formController: FormController,
    val formProperties: JAFormProps,
    context: Context
) : FrameLayout(context) {

    private val titleTextView: AppCompatTextView = AppCompatTextView(context)

    var isReadonly: Boolean = false

    /**
     * Defaults to this FrameLayout. An override must return a usable container before addField or
     * showTitle first runs, since both call addView on it.
     */
    protected open fun getFormContainer(): ViewGroup {
        return this
    }

    fun showTitle(show: Boolean, title: String? = null) {
        ensureTitleTextView()
        titleTextView.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
        titleTextView.text = title
    }

    /**
     * For each field, this takes the first error whose formItemID and formID both match the
     * field's item. A field with no match, or any field when errors is null, gets null.
     */
    open fun handleValidationResult(result: FormController.ValidationResult) {
        formFields.forEach { (formItem, formField) ->
            val validation =
                result.errors?.find { it.field.formItemID == formItem.formItemID && it.field.formID == formItem.formID }?.invalidValidation
            formField.handleValidationResult(validation)
        }
    }

    /**
     * Adding a field under an equal key replaces the map entry, but the earlier view stays in the
     * container.
     */
    protected val formFields = mutableMapOf<JAFormItemDetail, JAFormViewField>()

    // Adds the title view to the container once, hidden until showTitle is called.
    private fun ensureTitleTextView() {
        if (titleTextView.parent != null) return
        getFormContainer().addView(
            titleTextView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        titleTextView.apply {
            visibility = GONE
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(Color.BLACK)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
            setPaddingVertical(8.dp)
        }
    }

    open fun addField(form: JAFormItemDetail, view: JAFormViewField) {
        ensureTitleTextView()
        // Links the field back to this parent before it is stored and shown.
        view.formParent = this
        formFields[form] = view
        getFormContainer().addView(view)
    }
}
