/*
 * Tests LegoWebView through Robolectric's WebView shadow. It covers loading URLs with headers,
 * showing HTML, the file chooser with optional camera and video capture, the location prompt and
 * which links stay in the view. The chooser tests follow one path. onShowFileChooser starts a
 * chooser for result with request code 1. onActivityResult with that code then hands the picked
 * URIs, the captured photo or null to the page's callback. Every chooser shown is answered with a
 * result before the next one opens.
 */
package org.jallavex.spreaded.webview

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import androidx.activity.ComponentActivity
import androidx.core.content.IntentCompat
import java.lang.reflect.Proxy
import org.junit.Assert.assertArrayEquals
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
class LegoWebViewTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val webView = LegoWebView(activity)
    /**
     * Read from the shadow each time, giving the chrome client the view installed on itself.
     */
    private val chromeClient get() = shadowOf(webView).webChromeClient

    /**
     * Minimal chooser params: multiple selection, the given accept types, and an
     * ACTION_GET_CONTENT intent for the first type.
     */
    private class Params(private val types: Array<String>) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes() = types
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(types[0])
    }

    /** The phone's system chooser, so a chooser intent resolves as on a phone. */
    private fun installChooser() = shadowOf(activity.packageManager).apply {
        // Registers the system chooser activity for ACTION_CHOOSER, so the chooser intent
        // resolves.
        val component = android.content.ComponentName("android", "com.android.internal.app.ChooserActivity")
        addActivityIfNotPresent(component)
        addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun loadsUrlWithHeadersAndKeepsThePageWhenTheSameUrlIsAskedForAgain() {
        webView.setSource("https://example.org/a", headers = hashMapOf("X-Token" to "t1", "User-Agent" to "Lego"))

        assertEquals("https://example.org/a", shadowOf(webView).lastLoadedUrl)
        // User-Agent is taken out of the extra headers and applied to the settings, while the
        // other headers go with the request.
        assertEquals(mapOf("X-Token" to "t1"), shadowOf(webView).lastAdditionalHttpHeaders)
        assertEquals("Lego", webView.settings.userAgentString)

        webView.setSource("https://example.org/a")
        // Asking again for the same URL leaves lastLoadedUrl unchanged.
        assertEquals("https://example.org/a", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun showsHtmlText() {
        webView.setHtmlTextSource("<b>hi</b>")
        val data = shadowOf(webView).lastLoadDataWithBaseURL
        // HTML text is loaded with loadDataWithBaseURL as UTF-8 text/html.
        assertEquals("<b>hi</b> text/html UTF-8", "${data.data} ${data.mimeType} ${data.encoding}")
    }

    @Test
    fun pickedFilesAreReturnedToThePageAndACancelReturnsNull() {
        installChooser()
        val received = mutableListOf<Array<Uri>?>()
        val picked = listOf(Uri.parse("content://docs/1"), Uri.parse("content://docs/2"))

        // Returning true tells the WebView that the chooser was shown and the callback will be
        // answered.
        assertTrue(chromeClient.onShowFileChooser(webView, { received += it }, Params(arrayOf("image/*"))))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        // The chooser wraps the selection intent in EXTRA_INTENT. That intent carries the accept
        // types and allows multiple picks, as the params ask for MODE_OPEN_MULTIPLE.
        val selection = IntentCompat.getParcelableExtra(started.intent, Intent.EXTRA_INTENT, Intent::class.java)!!
        assertArrayEquals(arrayOf("image/*"), selection.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertTrue(selection.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        webView.onActivityResult(activity, 1, Activity.RESULT_OK, Intent().apply {
            // Multiple picks arrive as clip data, and both URIs must reach the callback in order.
            clipData = ClipData.newRawUri("", picked[0]).apply { addItem(ClipData.Item(picked[1])) }
        })

        chromeClient.onShowFileChooser(webView, { received += it }, Params(arrayOf("image/*")))
        // A cancel with no data answers the callback with null.
        webView.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null)

        // Arrays are turned into lists for the comparison, since arrays compare by identity.
        assertEquals(listOf(picked, null), received.map { it?.toList() })
    }

    @Test
    fun cameraIsOfferedOnceGrantedAndItsPhotoIsReturned() {
        installChooser()
        val received = mutableListOf<Array<Uri>?>()

        chromeClient.onShowFileChooser(webView, { received += it }, Params(arrayOf("image/*")))
        val withoutCamera = shadowOf(activity).nextStartedActivityForResult.intent
        // Without the camera permission, the chooser offers a single extra intent and no capture.
        assertEquals(1, withoutCamera.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)
        webView.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null)

        // With CAMERA granted, an image capture intent is offered as well.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        chromeClient.onShowFileChooser(webView, { received += it }, Params(arrayOf("image/*")))
        val offered = shadowOf(activity).nextStartedActivityForResult.intent
            .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
        val capture = offered.single { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // RESULT_OK with no data is taken as a camera capture, so the photo URI given in
        // EXTRA_OUTPUT is returned.
        webView.onActivityResult(activity, 1, Activity.RESULT_OK, null)

        val photo = IntentCompat.getParcelableExtra(capture, MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The photo URI comes from the app's FileProvider authority.
        assertEquals("org.jallavex.palse.fileprovider", photo.authority)
        assertEquals(listOf(photo), received.last()!!.toList())

        // an extension without a known type, then a page that takes both images and videos
        assertTrue(chromeClient.onShowFileChooser(webView, { received += it }, Params(arrayOf(".unknownext"))))
        // The chooser for an extension with no known type is still shown, and it is cancelled
        // before the next one opens.
        webView.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null)
        chromeClient.onShowFileChooser(webView, { received += it }, Params(arrayOf("image/*", "video/*")))
        val both = shadowOf(activity).nextStartedActivityForResult.intent
            .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { it as Intent }
        // A page that accepts video gets exactly one video capture intent next to the image
        // capture.
        assertEquals(1, both.count { it.action == MediaStore.ACTION_VIDEO_CAPTURE })
        val photo2 = IntentCompat.getParcelableExtra(both.single { it.action == MediaStore.ACTION_IMAGE_CAPTURE },
            MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // With no data, the image capture's output URI is returned.
        webView.onActivityResult(activity, 1, Activity.RESULT_OK, null)
        assertEquals(listOf(photo2), received.last()!!.toList())
    }

    @Test
    fun locationIsAllowedForThePageOnlyWhenTheUserGrantsIt() {
        val answers = mutableListOf<Boolean>()
        // Checks that each answer is for the asking origin and never retained, and records whether
        // it was allowed.
        val callback = GeolocationPermissions.Callback { origin, allow, retain ->
            assertEquals("https://maps.example", origin)
            assertFalse(retain)
            answers += allow
        }

        chromeClient.onGeolocationPermissionsShowPrompt("https://maps.example", callback)
        val asked = shadowOf(activity).lastRequestedPermission
        // The prompt asks the user for both fine and coarse location.
        assertEquals(setOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), asked.requestedPermissions.toSet())
        // Denying both answers the page with false.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        // With the permissions now granted, the second prompt is allowed, and the answer arrives
        // once the main looper runs.
        chromeClient.onGeolocationPermissionsShowPrompt("https://maps.example", callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun webLinksStayInTheViewAndOtherSchemesGoToTheirApp() {
        val client = shadowOf(webView).webViewClient
        // A proxy WebResourceRequest whose every method, getUrl included, returns the given URI.
        fun request(url: String) =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(url) }
                as WebResourceRequest

        // An https link stays in the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/next")))
        assertNull(shadowOf(activity).nextStartedActivity)
        // A tel link is taken over and handed to an activity with that URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")))
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).nextStartedActivity.data)
    }
}
