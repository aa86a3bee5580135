/*
 * Lets a form upload field take a picture, video or file from the device and show it as an item in
 * the upload section. setFormItemPickImg chooses which read permissions to ask for and hands the
 * outcome to MediaPickPermissionHandler. The handler offers the pickable kinds, launches the
 * matching picker through the page context, checks the picked file's size and records its Uri in
 * the shared FormUploadInfo under a slot key. That key is also the item view's tag, so the delete
 * and replace buttons find their entry from the view, and replace runs the whole flow again with
 * the key as position.
 */
package org.jallavex.dynamic.ui.components.form.simple

import android.Manifest
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.androidisland.ezpermission.EzPermission
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.data.formatToMimeType
import org.jallavex.dynamic.data.isImageFormat
import org.jallavex.dynamic.data.isVideoFormat
import org.jallavex.dynamic.databinding.ItemFormUploadedPictureBinding
import org.jallavex.dynamic.databinding.UploadSectionBinding
import org.jallavex.dynamic.ui.pageContext
import org.jallavex.dynamic.ui.components.form.FormController.FormUploadInfo
import org.jallavex.spreaded.utils.ImageLoader
import org.jallavex.spreaded.utils.resolveString

/**
 * Asks for read access to the user's media, then lets MediaPickPermissionHandler open the picker
 * for an upload slot: [position] is the tag of the picked file to replace, or -1 to add one.
 */
internal fun setFormItemPickImg(
    field: JASimpleFormField,
    allowedMediaTypes: List<String>,
    savedValue: FormUploadInfo,
    inflater: LayoutInflater,
    section: UploadSectionBinding,
    form: JAFormItemDetail,
    position: Int,
) {
    // The photo and document pickers need no permission, but the handler opens them only once one
    // is granted: storage below API 33; from 33 the media kinds allowed, files going with images.
    val permissions = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ->
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // An empty allowedMediaTypes also lands here, since all on an empty list is true, so only
        // video access is asked.
        allowedMediaTypes.all { it.isVideoFormat() } ->
            arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
        // Reached only when some but not all types are videos, so both image and video access are
        // asked.
        allowedMediaTypes.any { it.isVideoFormat() } ->
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    }
    // The handler is the callback, so nothing is picked until the permission result arrives.
    EzPermission.with(field.context)
        .permissions(*permissions)
        .request(
            MediaPickPermissionHandler(
                allowedMediaTypes = allowedMediaTypes,
                field = field,
                position = position,
                savedValue = savedValue,
                inflater = inflater,
                section = section,
                form = form,
            )
        )
}

/**
 * Receives the granted, denied and permanently denied sets and keeps the slot's arguments, which
 * each later step and callback passes along unchanged.
 */
private class MediaPickPermissionHandler(
    private val allowedMediaTypes: List<String>,
    private val field: JASimpleFormField,
    private val position: Int,
    private val savedValue: FormUploadInfo,
    private val inflater: LayoutInflater,
    private val section: UploadSectionBinding,
    private val form: JAFormItemDetail,
) : Function3<Set<String>, Set<String>, Set<String>, Unit> {
    override fun invoke(
        granted: Set<String>,
        denied: Set<String>,
        permanentlyDenied: Set<String>,
    ) {
        // One granted permission is enough to go on; when none is granted the call ends with no
        // dialog or message.
        if (granted.isNotEmpty()) {
            val hasImage = allowedMediaTypes.any { it.isImageFormat() }
            val hasVideo = allowedMediaTypes.any { it.isVideoFormat() }

            // Options are string resource ids, used both as dialog labels and as the choice passed
            // to pickWithOption.
            val options = mutableListOf<Int>()
            if (hasImage) options.add(R.string.selectImage)
            if (hasVideo) options.add(R.string.selectVideo)

            val hasFile =
                allowedMediaTypes.any { !it.isImageFormat() && !it.isVideoFormat() }
            if (hasFile) options.add(R.string.selectFile)

            // The dialog items are built from options in the same order, so which indexes straight
            // back into options; with one option the picker opens without asking.
            if (options.size > 1) {
                AlertDialog.Builder(field.context)
                    .setItems(options.map { it.resolveString }.toTypedArray()) { _, which ->
                        pickWithOption(
                            field = field,
                            allowedMediaTypes = allowedMediaTypes,
                            position = position,
                            savedValue = savedValue,
                            inflater = inflater,
                            section = section,
                            form = form,
                            option = options[which]
                        )
                    }.show()
            } else {
                pickWithOption(
                    field = field,
                    allowedMediaTypes = allowedMediaTypes,
                    position = position,
                    savedValue = savedValue,
                    inflater = inflater,
                    section = section,
                    form = form,
                    option = options[0]
                )
            }
        }
    }

    /**
     * Accepts or rejects a picked Uri, then records it in savedValue, builds or reuses its item
     * view, wires its buttons, shows a preview and pushes savedValue to the form controller.
     */
    private fun handleResult(
        field: JASimpleFormField,
        position: Int,
        savedValue: FormUploadInfo,
        inflater: LayoutInflater,
        section: UploadSectionBinding,
        form: JAFormItemDetail,
        allowedMediaTypes: List<String>,
        uri: Uri,
        pickingImage: Boolean,
        pickingVideo: Boolean,
    ) {
        // The size is the count of bytes read, as a streaming provider's available() may report
        // 0 or only part of the file; any failure, or a null stream, yields 0.
        val size: Long = runCatching {
            field.context.contentResolver.openInputStream(uri)?.use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                // read returns -1 at end of stream, which takeIf turns into null and so ends the
                // sequence; every earlier count is summed.
                generateSequence { input.read(buffer).takeIf { it >= 0 } }.sumOf { it.toLong() }
            } ?: 0L
        }.getOrDefault(0L)

        // Size limit in MB: images 1, videos 10, other files 5
        val maxSize = if (pickingImage) 1 else if (pickingVideo) 10 else 5

        // An empty or unreadable file (size 0) gets the same too-large message, and savedValue
        // stays untouched. Example: a 2,000,000 byte image exceeds 1 * 1024 * 1024 = 1,048,576 and
        // is rejected, while the same size as a video is under 10,485,760.
        if (size <= 0 || size > maxSize * 1024 * 1024) {
            AlertDialog.Builder(field.context)
                .setTitle(R.string.error)
                .setMessage(R.string.fileSizeTooLarge)
                .setPositiveButton(R.string.ok, null)
                .show()
            return
        }

        val newPos = if (position >= 0) position else savedValue.currentPosition + 1
        // Only an append advances the counter; a replaced slot, 0 included, keeps it.
        if (position < 0) savedValue.currentPosition++
        savedValue.newUris[newPos] = uri

        // -1 adds a new item; otherwise the item tagged with the position is reused
        val pictureBinding = if (position == -1) {
            // Inflated without a parent; it is attached only at the end, once filled in.
            ItemFormUploadedPictureBinding.inflate(inflater)
        } else {
            // Requires a child whose tag equals position, which holds for replace clicks because
            // each item's tag is set to its key below.
            val view = section.itemsContainer.children.first {
                it.tag == position
            }
            ItemFormUploadedPictureBinding.bind(view)
        }
        // The delete and replace listeners read this tag when clicked, so they always use the key
        // stored in savedValue.newUris.
        pictureBinding.root.tag = newPos
        pictureBinding.badgeNew.visibility = View.VISIBLE

        (section.btnPickNewFile.parent as ViewGroup).visibility = if (form.isMultiSelect())
            View.VISIBLE else View.GONE
        // Removes the view and its Uri by tag; the hint returns and the add button hides once
        // savedValue reports no items.
        pictureBinding.btnDelete.setOnClickListener {
            section.itemsContainer.removeView(pictureBinding.root)
            savedValue.newUris.remove(pictureBinding.root.tag as Int)
            section.tvHint.visibility =
                if (savedValue.currentImageCount == 0) View.VISIBLE else View.GONE

            (section.btnPickNewFile.parent as ViewGroup).visibility = if (form.isMultiSelect() &&
                savedValue.currentImageCount != 0
            )
                View.VISIBLE else View.GONE
        }
        // Replace reuses this item: the tag becomes position, so the new result binds the existing
        // view and overwrites the same newUris key.
        pictureBinding.btnAttachment.setOnClickListener {
            setFormItemPickImg(
                field = field,
                allowedMediaTypes = allowedMediaTypes,
                savedValue = savedValue,
                inflater = inflater,
                section = section,
                form = form,
                position = pictureBinding.root.tag as Int
            )
        }
        // The view may be a reused item, so a load still pending on it is cancelled before the new
        // preview is set.
        ImageLoader.cancel(pictureBinding.imageView)
        if (pickingImage || pickingVideo) {
            pictureBinding.mediaTypeTV.visibility = View.GONE
            ImageLoader.loadImage(uri, pictureBinding.imageView)
        } else {
            // Files get no thumbnail; clearing the drawable removes any preview a reused item
            // showed, and the MIME type from the content resolver is shown in its place.
            pictureBinding.imageView.setImageDrawable(null)
            pictureBinding.mediaTypeTV.visibility = View.VISIBLE
            val mimeType = field.context.contentResolver.getType(uri)
            pictureBinding.mediaTypeTV.text = mimeType
        }

        // A reused item is already in the container; only a new one is added.
        if (position < 0)
            section.itemsContainer.addView(
                pictureBinding.root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        section.tvHint.visibility = View.GONE

        // Runs after every accepted pick so the controller holds the updated Uri map.
        field.formController.setFormValue(form, savedValue)
    }

    /**
     * Launches the image or video picker, or the document picker, for the chosen option, and
     * passes a non-null result to handleResult; a cancelled pick returns null and is ignored.
     */
    private fun pickWithOption(
        field: JASimpleFormField,
        allowedMediaTypes: List<String>,
        position: Int,
        savedValue: FormUploadInfo,
        inflater: LayoutInflater,
        section: UploadSectionBinding,
        form: JAFormItemDetail,
        option: Int
    ) {
        if (option == R.string.selectImage || option == R.string.selectVideo) {
            val pickingImage = option == R.string.selectImage
            val pickingVideo = option == R.string.selectVideo
            // Each choice limits the picker to one kind, so the size limit and preview rule can
            // follow from the option alone.
            val mediaType = if (pickingImage) PickVisualMedia.ImageOnly
            else PickVisualMedia.VideoOnly
            // With no page context the safe call skips the launch and nothing happens.
            field.context.pageContext?.launchMediaPicker(
                PickVisualMediaRequest(mediaType)
            ) { uri: Uri? ->
                if (uri != null) {
                    handleResult(
                        field = field,
                        position = position,
                        savedValue = savedValue,
                        inflater = inflater,
                        section = section,
                        form = form,
                        allowedMediaTypes = allowedMediaTypes,
                        uri = uri,
                        pickingImage = pickingImage,
                        pickingVideo = pickingVideo
                    )
                }
            }
        } else if (option == R.string.selectFile) {
            // Only the non-image, non-video formats are turned into MIME types, so the document
            // picker filters to those.
            val mimes = allowedMediaTypes
                .filter { !it.isImageFormat() && !it.isVideoFormat() }
                .map { it.formatToMimeType() }
            field.context.pageContext?.launchDocumentPicker(
                mimes.toTypedArray()
            ) { uri: Uri? ->
                if (uri != null) {
                    handleResult(
                        field = field,
                        position = position,
                        savedValue = savedValue,
                        inflater = inflater,
                        section = section,
                        form = form,
                        allowedMediaTypes = allowedMediaTypes,
                        uri = uri,
                        pickingImage = false,
                        pickingVideo = false
                    )
                }
            }
        }
    }
}
