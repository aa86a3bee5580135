/*
 * Lets any view reach its page's actions through its own `Context`. `PageContext` is a
 * `ContextWrapper` that also implements `ActionController` by forwarding every call unchanged to a
 * delegate. The `pageContext` extension walks a context's wrapper chain to recover that object.
 */
package org.jallavex.dynamic.ui

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.PickVisualMediaRequest
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import org.jallavex.dynamic.ui.components.form.FormController

/**
 * `base` serves all ordinary Context calls. `actionController` receives every page operation, so
 * this object can be handed out wherever a view expects a Context.
 */
class PageContext(
    base: Context,
    private val actionController: ActionController
) : ContextWrapper(base), ActionController {
    override fun goToPage(slug: String, params: Bundle, removeVars: List<String>, isPopUp: Boolean) =
        actionController.goToPage(slug, params, removeVars, isPopUp)

    override fun getTab(slug: String, params: Bundle, removeVars: List<String>, isPopUp: Boolean) =
        actionController.getTab(slug, params, removeVars, isPopUp)

    override fun reloadPage(overrideSlug: String?, params: Bundle) =
        actionController.reloadPage(overrideSlug, params)

    override fun goBack(depth: Int, actions: List<Map<String, Any?>>?) =
        actionController.goBack(depth, actions)

    /**
     * An override cannot declare defaults, so callers through this type still get the interface's
     * default `page` of 0.
     */
    override fun registerFormController(formController: FormController, page: Int) =
        actionController.registerFormController(formController, page)

    override fun findFormController(formId: String): FormController? =
        actionController.findFormController(formId)

    override fun scanBarcode(
        options: ScanOptions,
        callback: ActivityResultCallback<ScanIntentResult>
    ) = actionController.scanBarcode(options, callback)

    override fun launchMediaPicker(request: PickVisualMediaRequest, callback: ActivityResultCallback<Uri?>) =
        actionController.launchMediaPicker(request, callback)

    override fun launchDocumentPicker(mimeTypes: Array<String>, callback: ActivityResultCallback<Uri?>) =
        actionController.launchDocumentPicker(mimeTypes, callback)

    override fun isDialogView(): Boolean = actionController.isDialogView()

    override fun modifyItem(viewId: String, varName: String, value: Any?) =
        actionController.modifyItem(viewId, varName, value)

    override fun changeFormValue(formId: String, fieldId: String, value: Any?) =
        actionController.changeFormValue(formId, fieldId, value)

    override fun submitForm(data: Map<String, Any?>, formId: String?) =
        actionController.submitForm(data, formId)

    override fun logout() = actionController.logout()

    /**
     * Forwarding this too means the delegate's own `handleActions` runs, if it overrides the
     * interface default. `context` is passed through as given rather than replaced with this
     * wrapper.
     */
    override fun handleActions(
        context: Context,
        actions: List<Map<String, Any?>>,
        callFromUser: Boolean,
        data: Bundle?,
        formId: String?
    ) = actionController.handleActions(context, actions, callFromUser, data, formId)
}

/**
 * Finds the PageContext for a view's context, unwrapping ContextWrappers (such as theme wrappers)
 * until one is found.
 */
val Context.pageContext: PageContext?
    get() {
        // Peels wrappers such as a theme wrapper around a PageContext, one `baseContext` at a
        // time.
        var context: Context = this
        // Stops at the first PageContext or at the first context that is not a wrapper, such as an
        // Activity's application context.
        while (context !is PageContext && context is ContextWrapper) {
            context = context.baseContext
        }
        // Null when the chain ends without reaching a PageContext.
        return context as? PageContext
    }
