// Stands in for the EzPermission library (com.androidisland.ezpermission), which is not served
// here: only the members the app calls. The permissions are asked of the activity for real.
package com.androidisland.ezpermission

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import java.util.concurrent.atomic.AtomicInteger

object EzPermission {
    private val nextRequest = AtomicInteger()

    /**
     * [context] is the activity, or a context that wraps it (such as a view's context).
     */
    fun with(context: Context) = Request(context)

    class Request internal constructor(private val context: Context) {
        private var permissions = emptySet<String>()

        fun permissions(vararg permissions: String) = apply { this.permissions = permissions.toSet() }

        /**
         * Asks for the permissions not yet granted, then calls [callback] once with the granted
         * ones, the denied ones that may be asked again, and the permanently denied ones (denied
         * with no rationale to show, so the system will not ask again).
         */
        fun request(
            callback: (granted: Set<String>, denied: Set<String>, permanentlyDenied: Set<String>) -> Unit
        ) {
            val activity = findActivity(context)
            // A registration of its own, made without a lifecycle owner, so a request can be made
            // at any time; it is dropped once the answer has come.
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(
                "ezpermission-${nextRequest.incrementAndGet()}",
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                val granted = permissions.filterTo(LinkedHashSet()) { result[it] == true }
                val refused = permissions - granted
                val permanentlyDenied = refused.filterTo(LinkedHashSet()) {
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                }
                callback(granted, refused - permanentlyDenied, permanentlyDenied)
            }
            launcher.launch(permissions.toTypedArray())
        }

        private tailrec fun findActivity(context: Context): ComponentActivity = when (context) {
            is ComponentActivity -> context
            is ContextWrapper -> findActivity(context.baseContext)
            else -> throw IllegalStateException("EzPermission needs an activity, got $context")
        }
    }
}
