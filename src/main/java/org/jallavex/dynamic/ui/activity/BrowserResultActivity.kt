/*
 * Turns a browser deep link into an app-wide result. Launch and re-delivery both run the handler
 * and then finish. The handler accepts only a URI with scheme "dynamic" and host
 * "<buildName>.browser.result", stores its "action" query value as a BrowserResult in AppAgent
 * under the class name, and passes the old and new values to that key's listeners.
 */
package org.jallavex.dynamic.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.Config

/**
 * Receives external results returned from a browser and forwards them to the
 * AppAgent change-listener system, then finishes immediately.
 *
 * Expected deep link: dynamic://{buildName}.browser.result?action=<value>
 */
class BrowserResultActivity : AppCompatActivity() {

    data class BrowserResult(val action: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIncomingIntent(intent)
        /**
         * Finishes whether or not the link matched, so the activity closes in every case.
         */
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIncomingIntent(intent)
        finish()
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleIncomingIntent(intent: Intent) {
        val uri: Uri = intent.data ?: return
        if (uri.scheme != "dynamic") return
        if (uri.host != "${Config.buildName}.browser.result") return

        val action = uri.getQueryParameter("action")

        AppAgent.default.apply {
            val key = BrowserResult::class.java.name
            // Reads the previous value before the write so listeners can compare it with the new
            // one.
            val old = readStore.getCasted<BrowserResult>(key)
            val new = BrowserResult(action)
            writeStore.put(key, new)
            changeListeners[key]?.forEach { it(old, new) }
        }
    }
}
