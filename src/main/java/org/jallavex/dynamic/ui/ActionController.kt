/*
 * Defines the operations a page host must provide and a shared interpreter, `handleActions`, that
 * turns a list of action maps into calls to those operations. Each action map is chosen by its
 * "type" entry and posted to `uiHandler` after its own "startDelay". Variable actions ("a.putVar",
 * "a.removeVar") are gathered from the whole list before anything is posted, so every dispatched
 * action sees the same final variable set whatever its position. The companion `restart`
 * relaunches the configured loader activity in a fresh task.
 */
package org.jallavex.dynamic.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.core.os.bundleOf
import com.google.gson.reflect.TypeToken
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.gson
import org.jallavex.dynamic.ui.components.form.FormController
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.spreaded.utils.extractActivityOrNull
import org.jallavex.spreaded.utils.openBrowser
import org.jallavex.spreaded.utils.uiHandler

interface ActionController {
    fun goToPage(slug: String, params: Bundle, removeVars: List<String>, isPopUp: Boolean)

    fun getTab(slug: String, params: Bundle, removeVars: List<String>, isPopUp: Boolean)

    fun reloadPage(overrideSlug: String?, params: Bundle)

    fun goBack(depth: Int, actions: List<Map<String, Any?>>?)

    fun registerFormController(formController: FormController, page: Int = 0)

    fun findFormController(formId: String): FormController?

    fun scanBarcode(options: ScanOptions, callback: ActivityResultCallback<ScanIntentResult>)

    fun launchMediaPicker(request: PickVisualMediaRequest, callback: ActivityResultCallback<Uri?>)

    fun launchDocumentPicker(mimeTypes: Array<String>, callback: ActivityResultCallback<Uri?>)

    fun isDialogView(): Boolean

    fun modifyItem(viewId: String, varName: String, value: Any?)

    fun changeFormValue(formId: String, fieldId: String, value: Any?)

    fun submitForm(data: Map<String, Any?>, formId: String?)

    fun logout()

    @Suppress("UNCHECKED_CAST")
    fun handleActions(context: Context, actions: List<Map<String, Any?>>, callFromUser: Boolean = true, data: Bundle? = null, formId: String? = null) {
        // Caller data is copied in first, so a putVar with the same name overrides it: data
        // {"id"="3"} plus putVar varName "id", value "7" leaves "id"="7".
        val params: Bundle = bundleOf()
        if (data != null)
            params.putAll(data)
        val removeVars = ArrayList<String>()
        // Each putVar and removeVar entry must carry "varName"; a missing one throws here, before
        // any action in the list is posted.
        actions.filter { it["type"] == "a.putVar" }.forEach { params.putString(it.getString("varName")!!, it.getString("value")) }
        actions.filter { it["type"] == "a.removeVar" }.forEach { removeVars.add(it.getString("varName")!!) }
        actions.forEach {
            // The delay is in milliseconds and defaults to 0. Actions with equal delays are queued
            // in list order.
            val delay = it.getInt("startDelay", 0)!!.toLong()
            // Every posted action shares this one `params` Bundle and `removeVars` list. Variable
            // entries match no branch below and so do nothing when they run.
            uiHandler.postDelayed({
                when (it["type"]) {
                    "a.go" -> it.getString("to")?.let { page ->
                        if (page.isNotBlank())
                            // A missing or blank "to" skips navigation. The target gets the
                            // variables nested under "data", and it opens as a pop-up only when
                            // "isPopUp" is exactly 1.
                            goToPage(
                                slug = page,
                                params = bundleOf(
                                    "data" to params,
                                    "orientation" to it.getInt("orientation", 0)
                                ),
                                removeVars = removeVars,
                                isPopUp = it.getInt("isPopUp", 0) == 1
                            )
                    }

                    "a.reload" -> reloadPage(params = bundleOf("data" to params), overrideSlug = it.getString("to"))

                    "a.tab" -> it.getString("to")?.let { page ->
                        if (page.isNotBlank())
                            // Same as "a.go", except that the action's "value" is also passed on
                            // as "roleName".
                            getTab(
                                slug = page,
                                params = bundleOf(
                                    "data" to params,
                                    "roleName" to it.getString("value"),
                                    "orientation" to it.getInt("orientation", 0)
                                ),
                                removeVars = removeVars,
                                isPopUp = it.getInt("isPopUp", 0) == 1
                            )
                    }

                    "a.back", "a.dismiss", "a.close" -> {
                        // Follow-up actions are optional and stay null unless "actions" is a JSON
                        // string or a list.
                        var next: List<Map<String, Any?>>? = null
                        // With no "depth", one level is popped.
                        val depth = it.getInt("depth") ?: 1
                        val actions = it["actions"]
                        if (actions is String)
                            // A string is parsed with the shared Gson instance into the same
                            // list-of-maps shape that `handleActions` takes.
                            next = gson.fromJson(actions, object : TypeToken<List<Map<String, Any?>>>() {}.type)
                        else if (actions is List<*>)
                            next = actions as List<Map<String, Any?>>
                        goBack(depth, next)
                    }

                    "a.phone" -> {
                        try {
                            context.startActivity(Intent(Intent.ACTION_DIAL).apply {
                                // ACTION_DIAL only opens the dialer with the number filled in and
                                // places no call.
                                this.data = Uri.parse("tel:" + it.getString("text"))
                            })
                        } catch (t: Throwable) {
                            // A failure such as no app handling the intent is printed, not
                            // rethrown, so later actions still run.
                            t.printStackTrace()
                        }
                    }

                    "a.restart" -> restart(context)

                    "a.meesage", "a.message" -> {
                        // "value" takes precedence over "text". Nothing is shown when both are
                        // absent.
                        val message = it.getString("value") ?: it.getString("text")
                        if (message != null)
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }

                    "a.browser" -> {
                        val url = it.getString("value") ?: it.getString("text")
                        if (!url.isNullOrBlank())
                            context.openBrowser(url)
                    }

                    "a.submit" -> submitForm(
                        data = mapOf(
                            "to" to it.getString("to"),
                            "data" to params
                        ), formId
                    )

                    "a.formModify" -> {
                        val target = it.getString("to")
                        val fieldName = it.getString("varName")
                        // The raw value is passed through untyped, unlike "a.modify" below, which
                        // reads it as a string.
                        val value = it["value"]
                        if (!target.isNullOrBlank() && !fieldName.isNullOrBlank())
                            changeFormValue(formId = target, fieldId = fieldName, value = value)
                    }

                    "a.modify" -> {
                        val target = it.getString("to")
                        val fieldName = it.getString("varName")
                        val value = it.getString("value")
                        if (!target.isNullOrBlank() && !fieldName.isNullOrBlank())
                            modifyItem(viewId = target, varName = fieldName, value = value)
                    }

                    "a.login" -> DataRepository.saveToken(it.getString("text")!!, it.getString("value")!!)

                    "a.logout" -> logout()
                }
            }, delay)
        }
    }

    companion object {
        /**
         * Does nothing when no loader activity class is configured.
         */
        fun restart(context: Context) {
            Config.loaderActivityClass?.let {
                context.startActivity(Intent(context, it.java).apply {
                    // NEW_TASK together with CLEAR_TASK starts the loader as the root of a new
                    // task and clears the existing task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                })
                // Finishes this activity and those below it in the task with the same affinity,
                // when the context resolves to an activity.
                context.extractActivityOrNull?.finishAffinity()
            }
        }
    }
}
