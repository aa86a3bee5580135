/*
 * Routes the WebView's browser-side requests for location and file picking. A location prompt
 * becomes a runtime request for fine and coarse location. Every file chooser call, new or legacy,
 * goes to one shared LegoWebViewModule, which starts a picker Activity and later answers the
 * WebView's callback.
 */
package org.jallavex.spreaded.webview

import android.Manifest
import android.content.Context
import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.androidisland.ezpermission.EzPermission

class LegoWebChromeClient(private val context: Context) : WebChromeClient() {

    /**
     * Public so the hosting view can hand Activity results to the same instance that stored the
     * pending callback.
     */
    val module = LegoWebViewModule(context)

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback?
    ) {
        EzPermission
            .with(context)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { granted, _, _ ->
                val shouldBeAccepted = granted.isNotEmpty()
                // Either permission being granted allows the origin. The false argument tells
                // WebView not to retain the decision, so a later request prompts again.
                callback?.invoke(origin, shouldBeAccepted, false)
            }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val acceptTypes = fileChooserParams.acceptTypes
        val allowMultiple = fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE
        // The WebView's own chooser intent is passed on as an extra choice next to the module's
        // picker.
        val intent = fileChooserParams.createIntent()
        return module.startPhotoPickerIntent(filePathCallback, intent, acceptTypes, allowMultiple)
    }

    /**
     * Legacy file chooser entry points of older WebViews; only the three-argument one is declared
     * (hidden) in WebChromeClient
     */
    fun openFileChooser(filePathCallback: ValueCallback<Uri>?, acceptType: String) {
        module.startPhotoPickerIntent(filePathCallback, acceptType)
    }

    fun openFileChooser(filePathCallback: ValueCallback<Uri>?) {
        module.startPhotoPickerIntent(filePathCallback, "")
    }

    override fun openFileChooser(
        filePathCallback: ValueCallback<Uri>?,
        acceptType: String,
        capture: String?
    ) {
        // The capture hint is not passed on; only the accept type shapes the picker.
        module.startPhotoPickerIntent(filePathCallback, acceptType)
    }
}
