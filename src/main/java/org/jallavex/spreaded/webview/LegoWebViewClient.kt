package org.jallavex.spreaded.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps web pages (http and https) inside the [LegoWebView]; a link with any other scheme, such as
 * tel:, mailto: or market:, is handed to the app that handles it.
 */
class LegoWebViewClient(private val context: Context) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        // Returning false lets the web view load http and https pages itself.
        if (uri.scheme == "http" || uri.scheme == "https") return false

        // ACTION_VIEW lets the system pick the installed app registered for the scheme.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Outside an activity the new screen needs a task of its own.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // A scheme no installed app handles is only logged, and the current page stays.
            Log.w("LegoWebViewClient", "there is no Activity to handle $uri")
        }
        // Either way the web view does not try to load a scheme it cannot show.
        return true
    }
}
