/*
 * Provides a WebView set up with pinch zoom and DOM storage, and with no file or content access,
 * wired to LegoWebChromeClient and LegoWebViewClient. It adds helpers to load raw HTML, or to load
 * a URL by GET with headers or by POST with a body. The host Activity must route its
 * onActivityResult calls through this view so that file picks started by the chrome client reach
 * the page.
 */
package org.jallavex.spreaded.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Locale

class LegoWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * WebView clients
     */
    private val legoWebChromeClient: LegoWebChromeClient = LegoWebChromeClient(context)
    private val legoWebViewClient: LegoWebViewClient = LegoWebViewClient(context)

    /**
     * Android events
     */
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Goes to the chrome client's module, which holds the pending file callback; without this
        // call the page's file input gets no answer.
        legoWebChromeClient.module.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onCheckIsTextEditor(): Boolean {
        super.onCheckIsTextEditor()
        // Always reports itself as a text editor so the soft keyboard can attach to inputs in the
        // page; the parent's answer is ignored.
        return true
    }

    companion object {
        protected const val BLANK_URL = "about:blank"

        protected const val HTML_ENCODING = "UTF-8"

        protected const val HTML_MIME_TYPE = "text/html"

        protected const val HTTP_METHOD_POST = "POST"
    }

    init {
        settings?.apply {
            // Pinch zoom stays on while the on-screen zoom buttons are hidden.
            builtInZoomControls = true
            displayZoomControls = false

            // keep web content away from local files and content providers
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false

            // An HTTPS page may not load HTTP sub-resources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // file callbacks
        webChromeClient = legoWebChromeClient

        // Wireup webview clients
        setWebViewClient(legoWebViewClient)
    }

    fun setHtmlTextSource(text: String) {
        // Loads the string as UTF-8 HTML with no history URL.
        loadDataWithBaseURL("", text, HTML_MIME_TYPE, HTML_ENCODING, null)
    }

    fun setSource(
        url: String,
        method: String? = null,
        headers: HashMap<String, String>? = null,
        body: String? = null
    ) {
        val currentUrl = getUrl()
        // Asking for the URL already shown keeps the page as it is, without reloading it.
        if (currentUrl != null && currentUrl == url) {
            return
        }
        // Only the exact upper-case "POST" selects postUrl; any other value, including null or
        // "post", loads by GET.
        val isPostMethod = method == HTTP_METHOD_POST
        if (isPostMethod) {
            if (body != null) {
                // The body is sent as UTF-8 bytes, and headers are not applied to POST requests.
                val byteArrayBody: ByteArray = try {
                    body.toByteArray(Charset.forName("UTF-8"))
                } catch (uee: UnsupportedEncodingException) {
                    body.toByteArray()
                }
                postUrl(url, byteArrayBody)
            } else {
                // A POST without a body still posts, with zero bytes.
                postUrl(url, ByteArray(0))
            }
        } else {
            val headersMap: MutableMap<String, String> = HashMap()
            if (headers != null && !headers.isEmpty()) {
                for ((key, value) in headers) {
                    // Header names are compared case-insensitively, so "User-Agent" and
                    // "user-agent" both change the settings' user agent instead of being sent.
                    // That change stays on the settings for later loads as well.
                    val headerNameLower = key.lowercase(Locale.ENGLISH)
                    // custom user agent should be set using "userAgentString" property
                    if (headerNameLower == "user-agent") {
                        if (getSettings() != null) {
                            getSettings().userAgentString = value
                        }
                    } else {
                        headersMap[key] = value
                    }
                }
            }
            // Example: headers {"Accept": "text/html", "User-Agent": "X"} send only Accept as an
            // extra header, and the user agent becomes X.
            loadUrl(url, headersMap)
        }
    }
}
