package org.jallavex.dynamic.ui.components.form

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.view.children
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog
import ir.hamsaa.persiandatepicker.api.PersianPickerDate
import ir.hamsaa.persiandatepicker.api.PersianPickerListener
import ir.hamsaa.persiandatepicker.date.PersianDateImpl
import java.util.Date
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.components.form.JAFormValidationModel

/**
 * Form Field
 * This class is the representative class of each formItem in the form (text, checkbox, etc.)
 * and is defined as a ViewGroup.
 *
 * The `errorView`, when set, shows the validation error message of the field.
 * */
abstract class JAFormViewField(context: Context) : FrameLayout(context) {
    lateinit var formItem: JAFormItemDetail
        private set

    lateinit var formParent: JAFormViewParent
    open var isRequired: Boolean = false
    open var isValid: Boolean = true
    private val observers = mutableListOf<(Any?) -> Unit>()
    var errorView: View? = null

    /**
     * Accessing this before formParent is assigned throws UninitializedPropertyAccessException.
     */
    val formController get() = formParent.formController

    open fun setFormItem(form: JAFormItemDetail) {
        formItem = form
    }

    @CallSuper
    open fun handleValidationResult(error: JAFormValidationModel?) {
        errorView?.run {
            // A null error hides the view; otherwise its text, or its first TextView child, shows
            // the error message.
            visibility = if (error != null) VISIBLE else GONE
            if (visibility == VISIBLE) {
                when (this) {
                    is TextView -> text = error?.error
                    is ViewGroup -> children.filterIsInstance<TextView>().firstOrNull()?.text = error?.error
                }
            }
        }
    }

    @CallSuper
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters every lambda this field added, so the controller does not keep calling a
        // detached view.
        observers.forEach { formController.removeObserver(it) }
        observers.clear()
    }

    protected fun observeFormValue(key: String, observer: (Any?) -> Unit) {
        // The lambda is kept here because removeObserver matches by identity and needs the same
        // instance.
        observers += observer
        formController.observe(key, observer)
    }

    /**
     * Opens the Persian date picker at the stored date, or today; a chosen date is stored as a
     * year/month/day Triple and handed to [onPicked].
     */
    @Suppress("UNCHECKED_CAST")
    protected fun pickPersianDate(form: JAFormItemDetail, onPicked: (PersianPickerDate) -> Unit) {
        val initDate = PersianDateImpl()
        val state = formController.getFormValue(form) as Triple<Number, Number, Number>?
        if (state == null) {
            initDate.setDate(Date())
        }
        if (state != null) {
            initDate.setDate(state.first.toInt(), state.second.toInt(), state.third.toInt())
        }
        PersianDatePickerDialog(context)
            .setInitDate(initDate, true)
            .setPositiveButtonResource(R.string.ok)
            .setNegativeButtonResource(R.string.cancel)
            .setListener(object : PersianPickerListener {
                override fun onDateSelected(dt: PersianPickerDate) {
                    formController.setFormValue(
                        form,
                        Triple(dt.persianYear, dt.persianMonth, dt.persianDay)
                    )
                    onPicked(dt)
                }

                // Dismissing the picker without choosing a date leaves the stored value and the
                // text unchanged.
                override fun onDismissed() {}
            }).show()
    }
}
