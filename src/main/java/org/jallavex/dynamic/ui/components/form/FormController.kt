/*
 * Holds the values entered into one JAForm, keyed by item, and checks them against each item's
 * validator. Field views register through addFormView and subscribe by formItemID through observe;
 * setFormValue updates the map first and then calls the one observer stored for that item's ID.
 * validateForm walks the items in list order and returns at most one ValidationError per item, the
 * first rule it fails, wrapped in a ValidationResult.
 */
package org.jallavex.dynamic.ui.components.form

import android.net.Uri
import android.util.Patterns
import java.lang.ref.WeakReference
import org.jallavex.dynamic.components.form.JAForm
import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.components.form.JAFormValidationModel
import org.jallavex.dynamic.components.form.JAFormValidator

class FormController(
    val form: JAForm,
    val viewId: String?,
) {
    private val _formValues = mutableMapOf<JAFormItemDetail, Any>()
    val formValues: Map<JAFormItemDetail, Any> = _formValues

    /**
     * Only one observer per key; a second observe call with the same key replaces the first.
     */
    private val observers = mutableMapOf<String, (Any?) -> Unit>()
    /**
     * Weak references let detached views be collected; cleared entries stay in the list and are
     * only skipped by formViews.
     */
    private val formViewRefs = mutableListOf<WeakReference<JAFormViewParent>>()

    val formViews: List<JAFormViewParent>
        get() = formViewRefs.mapNotNull { it.get() }

    fun addFormView(view: JAFormViewParent) {
        formViewRefs.add(WeakReference(view))
    }

    /**
     * The map is updated before the observer runs, so an observer that reads formValues already
     * sees the new value; null removes the item instead of storing it.
     */
    fun setFormValue(item: JAFormItemDetail, value: Any?) {
        if (value == null) _formValues.remove(item)
        else _formValues[item] = value
        observers[item.formItemID]?.invoke(value)
    }

    fun observe(key: String, observer: (Any?) -> Unit) {
        observers[key] = observer
    }

    fun removeObserver(observer: (Any?) -> Unit) {
        // filter builds a copy, so removing from observers while looping over it does not disturb
        // the loop; every key bound to this same lambda is dropped.
        observers.filter { it.value == observer }.forEach { observers.remove(it.key) }
    }

    fun validateForm(): ValidationResult {
        val errors = mutableListOf<ValidationError>()
        // Rules run per item in a fixed order: required (plus URL for type 16),
        // continue-with-error, observe, valueNumber, length, format; each failure returns early,
        // so later rules for that item go unreported.
        form.formItemDetailList.forEach { item ->
            val code = item.formItemTypeCode
            if (code == 13 || code == 14) return@forEach
            val validator = item.validator ?: return@forEach
            val message = validator.required
            val value = getFormValue<Any?>(item)
            // An empty collection counts as empty like null; a blank string does not, so a
            // required text field holding only spaces passes the required check.
            val isEmpty = value == null || (value is Collection<*> && value.isEmpty())

            if (message != null) {
                if (isEmpty) {
                    errors += ValidationError(item, message)
                    return@forEach
                }

                // For type 16 with a required rule, a present value must match Patterns.WEB_URL in
                // full, or the required rule is reported.
                if (item.formItemTypeCode == 16) {
                    if (!Patterns.WEB_URL.matcher(value?.toString() ?: "").matches()) {
                        errors += ValidationError(item, message)
                        return@forEach
                    }
                }
            } else if (isEmpty || value.toString().isBlank()) return@forEach

            // Items flagged by isContinueWithError skip all remaining rules once the required
            // checks pass.
            if (item.isContinueWithError()) return@forEach

            // Check observe rules
            validator.observe?.let { current ->
                val referTo = current.referTo
                if (!referTo.isNullOrBlank()) {
                    // Compares the item's own value with the value of the field that referTo
                    // names (its itemName or formItemID), as a confirmation field repeats another.
                    val otherValue = form.formItemDetailList.firstOrNull { it.itemName == referTo || it.formItemID == referTo }
                        ?.let { getFormValue<Any?>(it) }
                    // Compared with equals; the value here is never null, so if no item matches
                    // referTo, otherValue is null and the check fails.
                    if (otherValue != value) {
                        errors += ValidationError(item, current)
                        return@forEach
                    }
                }
            }

            validator.valueNumber?.let { current ->
                val enteredNumber = getFormValue<String>(item)?.toFloatOrNull()

                if (enteredNumber == null) {
                    // Value is not a valid number when value is provided
                    errors += ValidationError(item, current)
                    return@forEach
                } else {
                    // Validate number according to criteria
                    when {
                        // Bounds are inclusive: with min 1 and max 10, the value 10 passes and
                        // 10.5 fails.
                        current.isType("range") -> {
                            val min = current.min!!.toFloat()
                            val max = current.max!!.toFloat()
                            if (enteredNumber < min || enteredNumber > max) {
                                errors += ValidationError(item, current)
                                return@forEach
                            }
                        }

                        current.isType("min") -> {
                            val min = current.min!!.toFloat()
                            if (enteredNumber < min) {
                                errors += ValidationError(item, current)
                                return@forEach
                            }
                        }

                        current.isType("max") -> {
                            val max = current.max!!.toFloat()
                            if (enteredNumber > max) {
                                errors += ValidationError(item, current)
                                return@forEach
                            }
                        }
                    }
                }
            }

            // Check text length validation rules
            validator.length?.let { current ->
                val text = getFormValue<String>(item)
                if (text != null) {
                    val length = text.length
                    // Bounds that are absent or not integers are ignored; for example min "5" with
                    // text "abc" gives length 3 < 5 and an error.
                    val minLength = current.min?.toIntOrNull()
                    val maxLength = current.max?.toIntOrNull()

                    if (minLength != null && length < minLength) {
                        errors += ValidationError(item, current)
                        return@forEach
                    }

                    if (maxLength != null && length > maxLength) {
                        errors += ValidationError(item, current)
                        return@forEach
                    }
                } else {
                    errors += ValidationError(item, current)
                    return@forEach
                }
            }

            // Check pattern format for strings validation rules
            validator.format?.let { current ->
                val text = getFormValue<String>(item)
                if (text != null) {
                    val pattern = current.value
                    if (pattern != null && current.isType("regex")) {
                        // Regex.matches needs the whole text to match, not a substring; a format
                        // of another type, or with no value, accepts any text.
                        val matches = Regex(pattern).matches(text)
                        if (!matches) {
                            errors += ValidationError(item, current)
                            return@forEach
                        }
                    }
                } else {
                    errors += ValidationError(item, current)
                    return@forEach
                }
            }
        }

        return ValidationResult(errors)
    }

    /**
     * The cast is unchecked, so a wrong T is not caught here but where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getFormValue(item: JAFormItemDetail) = _formValues[item] as T?

    fun reset() {
        _formValues.clear()
    }

    data class ValidationResult(
        val errors: List<ValidationError>? = null,
    ) {
        val isSuccess get() = errors.isNullOrEmpty()
    }

    data class ValidationError(
        val field: JAFormItemDetail,
        val invalidValidation: JAFormValidationModel,
    )

    /**
     * currentPosition defaults from the preserved list given at construction: with two preserved
     * images it starts at 3, and it is not recomputed when the lists change.
     */
    data class FormUploadInfo(
        val newUris: MutableMap<Int, Uri> = mutableMapOf(),
        val preservedImages: MutableList<String> = mutableListOf(),
        var currentPosition: Int = preservedImages.size + 1,
    ) {
        val currentImageCount get() = newUris.size + preservedImages.size
    }
}
