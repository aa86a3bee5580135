/*
 * Shows one form page as a vertical list of fields inside a scroll view. The constructor adds a
 * NestedScrollView that fills this view and puts a vertical LinearLayoutCompat inside it.
 * getFormContainer hands that list to the parent class as the place where fields go. addField sets
 * each field's layout params and its form parent, then lets the parent class's addField handle the
 * field.
 */
package org.jallavex.dynamic.ui.components.form.simple

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.components.form.JAFormProps
import org.jallavex.dynamic.ui.components.form.FormController
import org.jallavex.dynamic.ui.components.form.JAFormViewField
import org.jallavex.dynamic.ui.components.form.JAFormViewParent
import org.jallavex.spreaded.utils.dp

class JAFormSimpleView(
    formPageNumber: Int,
    formController: FormController,
    formProperties: JAFormProps,
    context: Context,
    noScroll: Boolean
) : JAFormViewParent(
    formPageNumber,
    formController,
    formProperties,
    context
) {

    private val container = LinearLayoutCompat(context)

    override fun getFormContainer(): ViewGroup = container

    init {

        container.orientation = LinearLayoutCompat.VERTICAL

        val sv = NestedScrollView(context).also {
            addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // put extra padding at end of scroll view
        container.setPaddingRelative(0, 0, 0, 16.dp)
        // The list gets wrap-content height so it can grow taller than the scroll view, which lets
        // the content scroll.
        sv.addView(
            container,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun addField(form: JAFormItemDetail, view: JAFormViewField) {
        // Each field spans the full width and keeps its own height.
        view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // This is set before calling super.addField, so the field's parent is already set when the
        // base class handles it.
        view.formParent = this

        super.addField(form, view)
    }
}
