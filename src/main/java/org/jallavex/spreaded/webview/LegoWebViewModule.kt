/*
 * Runs the picker flow behind a web page's file input. It stores the WebView's pending callback
 * and builds a chooser that combines a get-content picker with camera photo and video capture. It
 * starts that chooser through the Activity reached from the context, then turns the Activity
 * result into URIs for the callback. The single-URI legacy callback uses request code 3 and the
 * array callback uses request code 1, so onActivityResult must reach this same instance. Capture
 * files are created under the app's external files directory and shared through a FileProvider.
 */
package org.jallavex.spreaded.webview

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException
import java.util.Locale

import org.jallavex.spreaded.utils.extractActivity

class LegoWebViewModule(private val context: Context) {

    /**
     * Only one pick is pending at a time: each start overwrites the stored callback, and
     * onActivityResult clears all three fields.
     */
    private var filePathCallbackLegacy: ValueCallback<Uri>? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set each time photoIntent is read, and sent as the answer when a result arrives without
     * picked URIs.
     */
    private var outputFileUri: Uri? = null

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // With no callback waiting there is nothing to answer, and the fields are left as they
        // are.
        if (filePathCallback == null && filePathCallbackLegacy == null) return

        // result of the single-file picker started by openFileChooser
        if (requestCode == 3) {
            // Example: a cancelled pick gives null, a camera photo returns no Intent so the file
            // made for it is sent, and a picked document sends data.data.
            val result: Uri? = if (resultCode != RESULT_OK) {
                null
            } else {
                if (data == null) {
                    outputFileUri
                } else {
                    data.data
                }
            }
            filePathCallbackLegacy?.onReceiveValue(result)
        }

        // result of the picker started by onShowFileChooser
        else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A null here means the result had no data, no URI and no clip items; that is read
                // as a camera photo, so the stored photo URI is sent as a one-element array.
                val selectedFiles = getSelectedFiles(data, resultCode)
                if (selectedFiles != null) {
                    filePathCallback?.onReceiveValue(selectedFiles)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    filePathCallback?.onReceiveValue(arrayOf(outputFileUri) as Array<Uri>)
                }
            } else {
                // A cancel still answers with null; WebView needs an answer before the file input
                // can be used again.
                filePathCallback?.onReceiveValue(null)
            }
        }

        // cleanup
        filePathCallback = null
        filePathCallbackLegacy = null
        outputFileUri = null
    }

    private fun getSelectedFiles(data: Intent?, resultCode: Int): Array<Uri>? {
        // Called only with RESULT_OK. A single pick arrives in data.data and is converted by
        // WebView's parseResult; that case wins even if clip data is also present.
        if (data == null) {
            return null
        }
        // we have one files selected
        if (data.data != null) {
            return if (resultCode == RESULT_OK) {
                WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            } else {
                null
            }
        }
        // we have several files selected
        if (data.clipData != null) {
            // Several picks arrive as clip data, with each item's URI copied in order; for
            // example, three images give a three-element array.
            val numSelectedFiles = data.clipData!!.itemCount
            val result: Array<Uri?> = arrayOfNulls<Uri>(numSelectedFiles)
            for (i in 0 until numSelectedFiles) {
                result[i] = data.clipData!!.getItemAt(i).uri
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<Uri>?
        }
        return null
    }

    /**
     * @param filePathCallback value callback
     * @param acceptType accept multi mime types
     */
    fun startPhotoPickerIntent(
        filePathCallback: ValueCallback<Uri>?,
        acceptType: String
    ) {
        filePathCallbackLegacy = filePathCallback
        val fileChooserIntent =
            Intent.createChooser(getFileChooserIntent(acceptType), "")
        val extraIntents = ArrayList<Intent>()
        if (acceptsImages(acceptType)) {
            // Reading photoIntent creates the capture file and sets outputFileUri, so this happens
            // only when a photo choice is offered.
            extraIntents.add(photoIntent)
        }
        if (acceptsVideo(acceptType)) {
            extraIntents.add(videoIntent)
        }
        fileChooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            extraIntents.toTypedArray<Parcelable>()
        )
        // If no Activity resolves, only a warning is logged.
        if (fileChooserIntent.resolveActivity(context.packageManager) != null) {
            // The host Activity receives the result with request code 3 and must pass it to
            // onActivityResult.
            context.extractActivity.startActivityForResult(
                fileChooserIntent,
                3
            )
        } else {
            Log.w("RNCWebViewModule", "there is no Activity to handle this Intent")
        }
    }

    /**
     * @param callback      value callback
     * @param intent        intent
     * @param acceptedTypes accepted mime types or extensions
     * @param allowMultiple allow multi files to be selected
     * @return true
     */
    fun startPhotoPickerIntent(
        callback: ValueCallback<Array<Uri>>?,
        intent: Intent?,
        acceptedTypes: Array<String>?,
        allowMultiple: Boolean
    ): Boolean {
        var acceptedTypes = acceptedTypes
        // Camera choices are offered below only when the app either does not declare CAMERA or
        // holds it.
        val needsCameraPermission = needsCameraPermission()
        if (acceptedTypes == null || acceptedTypes.isEmpty()) {
            acceptedTypes = arrayOf("*/*")
        }
        this.filePathCallback = callback
        val extraIntents = ArrayList<Intent>()
        if (intent != null) {
            // The WebView's own intent is shown as an extra choice next to the picker.
            extraIntents.add(intent)
        }
        if (!needsCameraPermission) {
            getAcceptedMimeType(acceptedTypes)
            // Unlike video, photo capture is added whatever the accept types are.
            extraIntents.add(photoIntent)
            if (acceptsVideo(acceptedTypes)) {
                extraIntents.add(videoIntent)
            }
        }
        val fileSelectionIntent: Intent = getFileChooserIntent(acceptedTypes, allowMultiple)
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileSelectionIntent)
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            extraIntents.toTypedArray<Parcelable>()
        )
        if (chooserIntent.resolveActivity(context.packageManager) != null) {
            // Answered later through onActivityResult with request code 1.
            context.extractActivity.startActivityForResult(
                chooserIntent,
                1
            )
        } else {
            Log.w("RNCWebViewModule", "there is no Activity to handle this Intent")
        }
        // Always true, which tells WebView that this client will answer the callback.
        return true
    }

    fun needsCameraPermission(): Boolean {
        // Returns false when the manifest does not request CAMERA or when CAMERA is granted.
        // Returns true when CAMERA is requested but not granted, or when the package lookup fails.
        // Android refuses capture intents from an app that declares CAMERA without holding it.
        var needed = true
        try {
            val pi = context.packageManager
                .getPackageInfo(context.applicationContext.packageName, PackageManager.GET_PERMISSIONS)
            val permissionList: Array<String> = pi.requestedPermissions ?: emptyArray()
            if (permissionList.contains("android.permission.CAMERA")) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    needed = false
                }
            } else {
                needed = false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // failed to find our own package!  can't recover.
        }
        return needed
    }

    private val photoIntent: Intent
        // CAMERA INTENT PART
        get() {
            val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Each access creates a new file and overwrites outputFileUri, which a photo capture
            // answers with, as it returns no data.
            outputFileUri = getOutputUri(MediaStore.ACTION_IMAGE_CAPTURE)
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            return photoIntent
        }

    private val videoIntent: Intent
        get() {
            val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            // A video capture returns its URI as the result's data, so outputFileUri stays the
            // photo's.
            videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputUri(MediaStore.ACTION_VIDEO_CAPTURE))
            return videoIntent
        }

    private fun getFileChooserIntent(acceptType: String): Intent {
        var mimeType: String? = acceptType
        val extensionRegexp = "\\.\\w+"
        if (acceptType.isBlank()) {
            mimeType = "*/*"
        } else {
            if (acceptType.matches(Regex(extensionRegexp))) {
                mimeType = getMimeTypeFromExtension(acceptType.replace(".", ""))
            }
        }
        val fileIntent = Intent(Intent.ACTION_GET_CONTENT)
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
        fileIntent.type = mimeType
        return fileIntent
    }

    private fun getFileChooserIntent(acceptTypes: Array<String>, allowMultiple: Boolean): Intent {
        val fileIntent = Intent(Intent.ACTION_GET_CONTENT)
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE)
        fileIntent.type = "*/*"
        fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, getAcceptedMimeType(acceptTypes))
        fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        return fileIntent
    }

    private fun acceptsImages(types: String?): Boolean {
        val extensionRegexp = "\\.\\w+"
        var mimeType = if ((types != null) && types.matches(Regex(extensionRegexp))) {
            getMimeTypeFromExtension(types.replace(".", ""))
        } else {
            types
        }
        // An empty type counts as accepting images; an extension without a known type does not.
        return mimeType != null && (mimeType.isEmpty() || mimeType.lowercase(Locale.getDefault())
            .contains("image"))
    }

    private fun acceptsImages(types: Array<String>?): Boolean {
        val mimeTypes = getAcceptedMimeType(types)
        return types == null || types.isEmpty() || arrayContainsString(mimeTypes, "image")
    }

    /**
     * Same rule as acceptsImages but for "video": an empty type or one containing "video" counts,
     * and an extension is resolved first.
     */
    private fun acceptsVideo(types: String?): Boolean {
        val extensionRegexp = "\\.\\w+"
        var mimeType = if ((types != null) && types.matches(Regex(extensionRegexp))) {
            getMimeTypeFromExtension(types.replace(".", ""))
        } else {
            types
        }
        return mimeType != null && (mimeType.isEmpty() || mimeType.lowercase(Locale.getDefault())
            .contains("video"))
    }

    private fun acceptsVideo(types: Array<String>?): Boolean {
        val mimeTypes = getAcceptedMimeType(types)
        return types == null || types.isEmpty() || arrayContainsString(mimeTypes, "video")
    }

    /**
     * Substring test, so "image/png" matches the pattern "image"; a null entry (an extension
     * without a known type) matches nothing.
     */
    private fun arrayContainsString(array: Array<String?>, pattern: String): Boolean {
        for (content in array) {
            if (content != null && content.contains(pattern)) {
                return true
            }
        }
        return false
    }

    private fun getAcceptedMimeType(types: Array<String>?): Array<String?> {
        if (types == null || types.isEmpty()) {
            return arrayOf("*/*")
        }
        val extensionRegexp = "\\.\\w+"
        val mimeTypes = arrayOfNulls<String>(types.size)
        var i = 0
        val size = types.size
        while (i < size) {
            val t = types[i]
            mimeTypes[i] = if (t.matches(Regex(extensionRegexp))) {
                getMimeTypeFromExtension(t.replace(".", ""))
            } else {
                t
            }
            i++
        }
        return mimeTypes
    }

    private fun getMimeTypeFromExtension(extension: String?): String? {
        // A null extension, or one MimeTypeMap does not know, gives null.
        return extension?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
    }

    fun isFileUploadSupported(): Boolean {
        return true
    }

    /**
     * Creates the capture file and returns a content URI, so the camera app can write into a file
     * this app owns. A FileProvider with the authority packageName + ".fileprovider" must cover
     * the external files directory, or getUriForFile throws.
     */
    private fun getOutputUri(intentType: String): Uri {
        var capturedFile: File? = null
        try {
            capturedFile = getCapturedFile(intentType)
        } catch (e: IOException) {
            Log.e("CREATE FILE", "Error occurred while creating the File", e)
            e.printStackTrace()
        }

        val authority = context.packageName + ".fileprovider"
        return FileProvider.getUriForFile(
            context,
            authority,
            capturedFile!!
        )
    }

    /**
     * The built name is only the prefix passed to createTempFile, which appends random digits and
     * the suffix. "image-" + millis + ".jpg" gives a file like image-<millis>.jpg<digits>.jpg in
     * the app-specific external files root.
     */
    @Throws(IOException::class)
    private fun getCapturedFile(intentType: String): File {
        val prefix: String
        val suffix: String
        val storageDir: String
        when (intentType) {
            MediaStore.ACTION_IMAGE_CAPTURE -> {
                storageDir = Environment.DIRECTORY_PICTURES
                prefix = "image-"
                suffix = ".jpg"
            }

            MediaStore.ACTION_VIDEO_CAPTURE -> {
                storageDir = Environment.DIRECTORY_MOVIES
                prefix = "video-"
                suffix = ".mp4"
            }

            else -> {
                prefix = ""
                suffix = ""
                storageDir = ""
            }
        }
        val imageFileName = prefix + System.currentTimeMillis().toString() + suffix

        return File.createTempFile(imageFileName, suffix, context.getExternalFilesDir(null))
    }
}
