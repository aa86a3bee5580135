package org.jallavex.dynamic.ui.components

import ir.hamsaa.persiandatepicker.date.PersianDateImpl

import org.jallavex.dynamic.parseAsLongOrString
import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.ui.components.form.FormController
import org.jallavex.dynamic.ui.components.form.FormController.ValidationResult

/**
 * FormsController class manages multiple dynamic forms within the application.
 *
 * This class provides functionality to:
 * - Register and manage multiple form instances
 * - Collect values from all active forms
 * - Validate all forms or specific forms
 * - Clean up forms when they're no longer needed
 *
 * It acts as a central coordinator for form management in complex UIs
 * with multiple, potentially nested dynamic forms.
 */
class FormsController() {

    /**
     * List of all currently registered form instances.
     */
    private val forms: MutableList<FormController> = mutableListOf()

    /**
     * Registers a form with this controller.
     *
     * @param formController The form controller to register
     */
    fun registerController(formController: FormController) {
        // Duplicates are not checked, so registering the same controller twice makes its values
        // appear twice in mergeAllFormValues.
        forms.add(formController)
    }

    /**
     * Finds a form controller by its form ID.
     *
     * @param formId The ID of the form to find
     * @return The matching form controller or null if not found
     */
    fun findFormController(formId: String): FormController? {
        // Only the first match is returned when several registered forms share an ID.
        return forms.find { it.form.formID == formId }
    }

    /**
     * Finds a form controller by its view ID.
     *
     * @param viewId The ID of the form view to find
     * @return The matching form controller or null if not found
     */
    fun findFormControllerByViewId(viewId: String): FormController? {
        return forms.find { it.viewId == viewId }
    }

    /**
     * Collects and merges values from the registered form controllers.
     *
     * This method:
     * - Skips empty forms
     * - Formats the values according to their types
     * - Returns one entry per form item
     *
     * @param formId If set, only the form with this ID is collected
     * @return A list of maps, one per form item value
     */
    fun mergeAllFormValues(formId: String? = null): List<Map<String, Any?>> {
        val formValuesList = mutableListOf<MutableMap<String, Any?>>()
        val targetForms = if (formId != null) {
            // An unknown formId yields an empty target list, so the result is an empty list rather
            // than an error.
            listOfNotNull(forms.find { it.form.formID == formId })
        } else {
            forms
        }
        targetForms.forEach { formCtl ->
            if (formCtl.formValues.isEmpty()) {
                // Forms with no values contribute no entries at all, not even an empty map.
                return@forEach
            }
            this@FormsController.apply {
               // IDs are converted once per form and sent as numbers when they parse as Long,
               // otherwise as the original string.
               val parsedFormId = formCtl.form.formID.parseAsLongOrString
                formCtl.formValues.forEach { (formItem, value) ->
                    val formItemID = formItem.formItemID.parseAsLongOrString
                    val relatedFormItemID = formItem.relatedFormItemID?.parseAsLongOrString
                    // Every form item gets its own map; "operat" is sent as an empty string when
                    // unset so the key is always present.
                    formValuesList += mutableMapOf<String, Any?>(
                        "formID" to parsedFormId,
                        "formItemID" to formItemID,
                        "formItemTypeCode" to formItem.formItemTypeCode,
                        "key" to formItem.itemName,
                        "relatedFormItemID" to relatedFormItemID,
                        "value" to value,
                        "operat" to (formItem.operat ?: ""),

                        )

                    // Collection values replace the raw value with a comma-joined string; order
                    // options become "id:title", e.g. "3:Express,7:Pickup", and other elements use
                    // toString().
                    if (value is Collection<*>) {
                        formValuesList[formValuesList.lastIndex]["value"] =
                            value.joinToString(",") {
                                if (it is JAFormOrderOption) {
                                    "${it.orderOptionID}:${it.title}"
                                } else {
                                    it.toString()
                                }
                            }
                    } else if (value is Triple<*, *, *> && formItem.formItemTypeCode == 5) {
                        // Date picker values are Persian (year, month, day) and are sent as Gregorian
                        PersianDateImpl().apply {
                            // The casts throw if a type-5 Triple holds anything other than Ints,
                            // aborting the whole merge.
                            setDate(value.first as Int, value.second as Int, value.third as Int)
                            // Month and day are not zero-padded, so the result looks like
                            // "2024/3/5" rather than "2024/03/05".
                            formValuesList[formValuesList.lastIndex]["value"] = "${gregorianYear}/${gregorianMonth}/${gregorianDay}"
                        }
                    }
                }
            }
        }

        return formValuesList
    }

    /**
     * Validates all registered forms.
     *
     * @return Map of form controllers to their validation results
     */
    fun validateForms(): Map<FormController, ValidationResult> {
        val results = mutableMapOf<FormController, ValidationResult>()

        forms.forEach { formController ->
            val result = formController.validateForm()
            results[formController] = result
        }

        return results
    }

    /**
     * Validates a specific form by its ID.
     *
     * @param formId The ID of the form to validate
     * @return Validation result or null if form not found
     */
    fun validateForm(formId: String): ValidationResult? {
        val formController = forms.find { it.form.formID == formId }

        return formController?.validateForm()
    }

    /**
     * Removes all form controllers and clears the collection.
     */
    fun removeAllFormControllers() {
        // Each controller is reset before the list is cleared, so forms still referenced elsewhere
        // lose their state too.
        forms.forEach { formController ->
            formController.reset()
        }
        forms.clear()
    }

}
