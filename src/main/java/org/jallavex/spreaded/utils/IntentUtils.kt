/*
 * Starts other apps' activities from a Context and turns a content or document Uri into a
 * file-system path. The dial, sms and mail helpers first ask the package manager whether any
 * activity handles the intent, and do nothing when none does. safeLaunch instead reports failure
 * as false. openBrowser uses both approaches and moves to the main thread through uiHandler when
 * it is called from another thread. getPathFromUri rewrites a document Uri into a provider Uri
 * plus a selection, then reads the DATA column through the content resolver.
 */
package org.jallavex.spreaded.utils

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.core.net.toUri
import java.net.URISyntaxException

/**
 * Catches every Throwable, including a missing handler, and returns false instead of passing the
 * error on.
 */
fun Context.safeLaunch(intent: Intent) = try {
    startActivity(intent)
    true
} catch (t: Throwable) {
    false
}

/**
 * The reified T gives the target class, and the optional initializer can add extras or flags
 * before the start.
 */
inline fun <reified T> Context.launchActivity(noinline intentInitializer: ((Intent) -> Unit)? = null) {
    Intent(this, T::class.java).also { intent ->
        intentInitializer?.invoke(intent)
        startActivity(intent)
    }
}

fun Context.openBrowser(url: String) {
    fun launchInternalIntent() {
        val normalizedUrl = if (url.startsWith("http")) url else "https://$url"
        val intent = Intent(Intent.ACTION_VIEW, normalizedUrl.toUri())
        var browserLaunched = false
        try {
            // TIRAMISU is API 33, so only API 34 and above use the ResolveInfoFlags overload.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                if (packageManager.queryIntentActivities(
                        intent,
                        PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
                    ).isNotEmpty()
                ) {
                    startActivity(intent)
                    browserLaunched = true
                }
            } else {
                if (packageManager.queryIntentActivities(
                        intent,
                        0
                    ).size > 0
                ) {
                    startActivity(intent)
                    browserLaunched = true
                }
            }

        } catch (e: Throwable) {
            // falls back to safeLaunch below
        }

        // Reached when no activity matched or when the query or start threw. It makes one last
        // attempt that swallows any error.
        if (!browserLaunched) {
            safeLaunch(intent)
        }
    }

    val runnable = Runnable {
        launchInternalIntent()
    }
    // On the main thread the launch runs at once. From any other thread it is posted, so the
    // function returns before the launch happens.
    if (Looper.getMainLooper().thread == Thread.currentThread()) {
        runnable.run()
    } else uiHandler.post(runnable)

}

fun Context.dial(phoneNumber: String) {
    Intent(Intent.ACTION_DIAL, "tel:$phoneNumber".toUri()).also {
        // When no activity matches, the call does nothing and reports nothing.
        if (packageManager.queryIntentActivities(it, 0).size > 0) {
            startActivity(it)
        }
    }
}

fun Context.sms(phoneNumber: String) {
    Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null)).also {
        if (packageManager.queryIntentActivities(it, 0).size > 0) {
            startActivity(it)
        }
    }
}

fun Context.mail(address: String, subject: String) {
    Intent(Intent.ACTION_SENDTO, "mailto:$address".toUri()).also {
        it.putExtra(Intent.EXTRA_EMAIL, address)
        it.putExtra(Intent.EXTRA_SUBJECT, subject)
        if (packageManager.queryIntentActivities(it, 0).size > 0) {
            startActivity(it)
        }
    }
}

/**
 * Returns null for an unhandled scheme, a failed query or an empty result, and returns the Uri
 * path for file Uris.
 */
@Throws(URISyntaxException::class)
fun Context.getPathFromUri(origin: Uri): String? {

    var uri = origin

    var selection: String? = null
    var selectionArgs: Array<String>? = null

    if (DocumentsContract.isDocumentUri(applicationContext, uri)) {

        if (uri.isExternalStorageDocument) {
            val docId: String = DocumentsContract.getDocumentId(uri)
            // A document id such as primary:DCIM/a.jpg becomes the external storage directory plus
            // /DCIM/a.jpg.
            val split = docId.split(":").toTypedArray()
            return "${Environment.getExternalStorageDirectory()}/${split[1]}"

        } else if (uri.isDownloadsDocument) {
            val id: String = DocumentsContract.getDocumentId(uri)
            // A non-numeric download id, such as "msf:12" or "raw:/path", gives null.
            uri = ContentUris.withAppendedId("content://downloads/public_downloads".toUri(), id.toLongOrNull() ?: return null)

        } else if (uri.isMediaDocument) {
            val docId: String = DocumentsContract.getDocumentId(uri)
            // An id such as image:42 picks the MediaStore table and makes 42 the _id argument. An
            // unknown prefix keeps the document Uri but still applies that selection.
            val split = docId.split(":").toTypedArray()

            when(split[0]) {
                "image" -> uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

            selection = "_id=?"
            selectionArgs = arrayOf(split[1])
        }
    }
    // Both plain content Uris and the rewritten provider Uris from above reach this query.
    if ("content".equals(uri.scheme, ignoreCase = true)) {

        var cursor: Cursor? = null
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)

        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)
            // A null cursor throws here, and the catch turns that into null like any other
            // failure.
            val idx: Int = cursor!!.getColumnIndexOrThrow(column)
            if (cursor.moveToFirst()) {
                return cursor.getString(idx)
            }

        } catch (e: Exception){
            return null
        }
        finally {
            // Runs on every path, including the early returns inside try, so the cursor is always
            // closed.
            cursor?.close()
        }

    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
        return uri.path
    }
    return null
}

/**
 * These properties recognise the system document providers by their authority string alone.
 */
val Uri.isDownloadsDocument get() = "com.android.providers.downloads.documents" == authority
val Uri.isMediaDocument get() = "com.android.providers.media.documents" == authority
val Uri.isExternalStorageDocument get() = "com.android.externalstorage.documents" == authority
