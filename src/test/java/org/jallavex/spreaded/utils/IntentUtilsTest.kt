/*
 * Tests the activity and context helpers for launching intents and resolving file paths, checking
 * started activities through Robolectric's shadow. openBrowser adds https when the URL has no
 * scheme. Called off the main thread, it starts only once the main looper runs. dial needs an app
 * that handles tel links, and safeLaunch reports whether the start worked. getPathFromUri returns
 * a path only for URIs it can resolve.
 */
package org.jallavex.spreaded.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntentUtilsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each read takes the next started activity from the shadow, so reading twice does not return
     * the same intent.
     */
    private val started get() = shadowOf(activity).nextStartedActivity

    @Test
    fun openBrowserOpensTheUrlWithAScheme() {
        activity.openBrowser("example.org/a")
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a")).toUri(0), started.toUri(0))

        Thread { activity.openBrowser("http://example.org/b") }.apply { start(); join() }
        // Nothing is started until the main looper runs the posted work.
        assertNull(started)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse("http://example.org/b"), started.data)
    }

    @Test
    fun dialStartsOnlyWhenAnAppHandlesIt() {
        activity.dial("0912")
        // No activity handles ACTION_DIAL yet, so nothing is started.
        assertNull(started)

        val dialer = ComponentName("com.example.dialer", "Main")
        // Registers an activity filtering ACTION_DIAL with the default category and tel scheme, so
        // the dial intent now resolves.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(dialer)
            addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_DIAL).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("tel")
            })
        }
        activity.dial("0912")
        assertEquals(Uri.parse("tel:0912"), started.data)
    }

    @Test
    fun safeLaunchReportsAFailedStart() {
        assertTrue(activity.safeLaunch(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"))))
        // Started from the application context, the same intent is expected to fail, and
        // safeLaunch returns false rather than throwing.
        assertFalse(activity.application.safeLaunch(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"))))
    }

    @Test
    fun pathFromAFileUriAndNoneFromAnUnknownProvider() {
        assertEquals("/sdcard/a.png", activity.getPathFromUri(Uri.parse("file:///sdcard/a.png")))
        assertNull(activity.getPathFromUri(Uri.parse("content://unknown/1")))
    }

    @Test
    fun noPathForADownloadWhoseIdIsNotANumber() {
        val authority = "com.android.providers.downloads.documents"
        // DocumentsContract treats the URI as a document only when a provider with this authority
        // answers the PROVIDER_INTERFACE intent, so one is registered.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { this.authority = authority } })
        // msf:12 is not a plain number, so no download path is built from it.
        assertNull(activity.getPathFromUri(DocumentsContract.buildDocumentUri(authority, "msf:12")))
    }
}
