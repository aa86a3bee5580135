/*
 * Draws one form field as a box over the form image, shows its current value and edits that value
 * through dialogs. setFormItem reads the field's type code and stored value from formController to
 * fill the box, then installs a click listener: codes 3 and 4 open a text dialog, code 1 opens a
 * horizontal option picker and code 5 opens a date picker. The box shows a faint yellow highlight
 * while it is empty, which setViewText and showMultiSelectAdapter switch off once a value is
 * shown. An error label sits at the bottom edge.
 */
package org.jallavex.dynamic.ui.components.form.image

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.tbuonomo.viewpagerdotsindicator.setPaddingHorizontal
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.ui.components.form.JAFormViewField
import org.jallavex.dynamic.ui.components.form.adapter.ImageMultiSelectAdapter
import org.jallavex.spreaded.utils.dp

class JAImageFormFieldView(context: Context) : JAFormViewField(context) {

    private var textView: TextView? = null
    private var multiSelectListView: RecyclerView? = null

    // Translucent highlight shown while the field has no value.
    private val rootBG = ColorDrawable(Color.YELLOW).apply { alpha = 40 }

    init {
        background = rootBG
        // Shows the field's validation error along its bottom edge; hidden while there is none.
        errorView = TextView(context).apply {
            setTextColor(Color.RED)
            textSize = 10f
            visibility = GONE
        }.also { addView(it, LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM)) }
    }

    /**
     * Creates the centered single-line label on the first call only and reuses it afterwards. A
     * blank or null text keeps the empty-field highlight, and any other text hides it.
     */
    private fun setViewText(text: CharSequence?) {
        if (textView == null) {
            val view = MaterialTextView(context).apply {
                gravity = Gravity.CENTER
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(Color.BLACK)
            }
            textView = view
            addView(view, MATCH_PARENT, MATCH_PARENT)
        }

        textView?.text = text

        if (text.isNullOrBlank()) {
            rootBG.alpha = 40
        } else {
            rootBG.alpha = 0
        }
    }

    private fun showMultiSelectAdapter(
        items: List<JAFormOrderOption>,
        selection: List<JAFormOrderOption>?
    ) {
        // Removes the container of the previous list, so repeated calls replace the shown options
        // instead of stacking them; when there is no earlier list this does nothing.
        multiSelectListView?.parent?.let { removeView(it as View) }

        // An empty or null selection leaves no list shown and restores the highlight.
        if (selection.isNullOrEmpty()) {
            rootBG.alpha = 40
            return
        } else {
            rootBG.alpha = 0
        }
        val listView = RecyclerView(context)
        multiSelectListView = listView

        addView(LinearLayoutCompat(context).apply {
            orientation = LinearLayoutCompat.VERTICAL
            gravity = Gravity.CENTER
            background = ColorDrawable(Color.WHITE).apply { alpha = 150 }
        }.also {
            // A single option takes only its own width, so the container's center gravity centers
            // it; more options fill the width and scroll horizontally.
            if (items.size == 1) {
                it.addView(listView, WRAP_CONTENT, MATCH_PARENT)
            } else {
                it.addView(listView, MATCH_PARENT, MATCH_PARENT)
            }
        }, MATCH_PARENT, MATCH_PARENT)

        listView.run {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Both flags are false, so this list only displays the selection and cannot be changed
            // or multi-selected.
            adapter = createImageAdapter(items, selection.toMutableList(), false, false)
        }
    }

    override fun setFormItem(form: JAFormItemDetail) {
        super.setFormItem(form)

        visibility = if (form.isHidden == 1) {
            View.GONE
        } else View.VISIBLE

        when (form.formItemTypeCode) {
            1 -> {
                // The list is built only when a stored selection exists; all order options go in
                // as items, together with that selection.
                val selection = formController.getFormValue(form) as List<JAFormOrderOption>?
                if (selection != null) {
                    showMultiSelectAdapter(form.orderOptions!!, selection.toMutableList())
                }
            }
            3, 4 -> {
                setViewText(formController.getFormValue(form) as CharSequence?)
            }
            5 -> {
                val state = formController.getFormValue(form) as Triple<Number, Number, Number>?
                if (state != null) {
                    // Each part is truncated to an integer, so Triple(12.0, 3, 7) shows as 12/3/7.
                    setViewText("${state.first.toInt()}/${state.second.toInt()}/${state.third.toInt()}")
                }
            }
        }

        // Read once here. An inactive field still opens the selection dialog, but with the adapter
        // disabled, and the text dialog, but with its box disabled; its date picker does not open.
        val isInactive = form.isInactive()

        setOnClickListener {
            // The dialog title is the item description, or the type title when the description is
            // null or blank.
            val formTitle = if (form.itemDesc.isNullOrBlank())
                form.formItemTypeTitle else form.itemDesc

            when (form.formItemTypeCode) {
                3, 4 -> {
                    val et = EditText(context).apply {
                        // The box starts from the stored value, not from the shown label. It is
                        // disabled for an inactive field, so OK stores the value unchanged.
                        setText(formController.getFormValue(form) as CharSequence?)
                        hint = form.itemPlaceholder
                        isEnabled = !isInactive
                        layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                            leftMargin = 60
                            rightMargin = 60
                        }
                    }
                    val view = LinearLayoutCompat(context).also {
                        it.addView(et, MATCH_PARENT, WRAP_CONTENT)
                        it.setPaddingHorizontal(16.dp)
                    }
                    if (form.formItemTypeCode == 4) {
                        et.inputType = InputType.TYPE_CLASS_NUMBER
                    }
                    AlertDialog.Builder(context)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            setViewText(et.text)
                            // Blank text is stored as null, which the required rule reads as empty.
                            formController.setFormValue(form, et.text.toString().takeIf(String::isNotBlank))
                        }.setNegativeButton(R.string.cancel, null)
                        .setTitle(formTitle)
                        .setView(view)
                        .show()
                }
                1 -> {
                    // A fresh copy of the stored list is handed to the adapter, so Cancel leaves
                    // the stored value as it was, while OK stores this copy.
                    val selections =
                        (formController.getFormValue(form) as List<JAFormOrderOption>?)?.let {
                            mutableListOf<JAFormOrderOption>().apply {
                                addAll(it)
                            }
                        } ?: mutableListOf()
                    val isMulti = form.isMultiSelect()
                    val items = form.orderOptions!!

                    val view = RecyclerView(context).apply {
                        layoutManager = LinearLayoutManager(
                            context, RecyclerView.HORIZONTAL, false
                        )
                    }.also {
                        it.setPaddingHorizontal(8.dp)
                        // With clipping off, items can draw into the side padding while scrolling;
                        // a null item animator drops change animations when items are rebound.
                        it.setClipChildren(false)
                        it.clipToPadding = false
                        it.itemAnimator = null
                        it.adapter = createImageAdapter(
                            items, selections, !isInactive, isMulti
                        )
                    }
                    AlertDialog.Builder(context)
                        .setTitle(formTitle)
                        .setView(view)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            formController.setFormValue(form, selections)
                            // The saved selections are passed as the items too, so the box then
                            // shows only the chosen options, not the full list.
                            showMultiSelectAdapter(selections, selections)
                        }.setNegativeButton(R.string.cancel, null)
                        .show()
                }
                // The picked date is only shown here, as year/month/day; this lambda stores no
                // value.
                5 -> if (!isInactive) pickPersianDate(form) { dt ->
                    setViewText("${dt.persianYear}/${dt.persianMonth}/${dt.persianDay}")
                }
            }
        }
    }

    /**
     * isEnabled and multiSelector go to the adapter unchanged. The dialog passes the field's
     * active and multi-select flags, while the in-box list passes false for both.
     */
    private fun createImageAdapter(
        items: List<JAFormOrderOption>,
        selection: MutableList<JAFormOrderOption>,
        isEnabled: Boolean,
        multiSelector: Boolean
    ) = ImageMultiSelectAdapter(context, items, selection, isEnabled, multiSelector)

}
