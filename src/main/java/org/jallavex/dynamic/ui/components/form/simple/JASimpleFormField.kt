package org.jallavex.dynamic.ui.components.form.simple

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.journeyapps.barcodescanner.ScanOptions
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.data.isImageFormat
import org.jallavex.dynamic.data.isVideoFormat
import org.jallavex.dynamic.databinding.ItemFormUploadedPictureBinding
import org.jallavex.dynamic.databinding.UploadSectionBinding
import org.jallavex.dynamic.imageLink
import org.jallavex.dynamic.ui.components.form.FormController.FormUploadInfo
import org.jallavex.dynamic.ui.components.form.JAFormViewField
import org.jallavex.dynamic.ui.components.form.adapter.FormItemType2Adapter
import org.jallavex.dynamic.ui.components.form.adapter.ImageMultiSelectAdapter
import org.jallavex.dynamic.ui.components.form.adapter.TextMultiSelectAdapter
import org.jallavex.dynamic.ui.pageContext
import org.jallavex.spreaded.utils.ImageLoader
import org.jallavex.spreaded.utils.dp

/**
 * Field of a simple form: the item's title, the widget for its formItemTypeCode and, under it, the
 * error view. Each widget keeps its value in the form's FormController.
 */
class JASimpleFormField(context: Context) : JAFormViewField(context) {

    /**
     * Every part of the field is stacked in this one vertical container.
     */
    private val container = LinearLayoutCompat(context).apply {
        orientation = LinearLayoutCompat.VERTICAL
        setPadding(16.dp, 8.dp, 16.dp, 8.dp)
    }

    init {
        addView(container, MATCH_PARENT, WRAP_CONTENT)
    }

    override fun setFormItem(form: JAFormItemDetail) {
        super.setFormItem(form)
        // Only 1 hides the field. Any other value, including null, shows it.
        visibility = if (form.isHidden == 1) GONE else VISIBLE

        // An inactive item shows its value but takes no input, like a read-only form.
        val editable = !formParent.isReadonly && !form.isInactive()
        // A blank itemDesc falls back to the type title. addTitle adds nothing when both are
        // blank.
        val title = if (form.itemDesc.isNullOrBlank()) form.formItemTypeTitle else form.itemDesc

        // Each builder adds its own title, because the upload section has a title view of its own.
        when (form.formItemTypeCode) {
            1 -> addOptions(form, title, editable)
            2 -> addType2List(form, title, editable)
            5 -> addDate(form, title, editable)
            // Taken as uploads: FormController never validates 13 and 14, whose String rules a
            // FormUploadInfo would fail.
            13, 14 -> addUploadSection(form, title, editable)
            else -> addText(form, title, editable)
        }

        // Added last, so the error sits under the widget.
        errorView = TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.red_500))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            visibility = GONE
        }.also { container.addView(it, MATCH_PARENT, WRAP_CONTENT) }
    }

    private fun addTitle(title: String?) {
        if (title.isNullOrBlank()) return
        container.addView(TextView(context).apply {
            text = title
            setTextColor(ContextCompat.getColor(context, R.color.gray_800))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, 0, 0, 4.dp)
        }, MATCH_PARENT, WRAP_CONTENT)
    }

    /**
     * One box style for editable and read-only fields. It returns the same view, for chaining.
     */
    private fun <T : TextView> inputBox(view: T) = view.apply {
        setBackgroundResource(R.drawable.bg_gray_input)
        setPadding(12.dp, 8.dp, 12.dp, 8.dp)
        minimumHeight = 44.dp
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
    }

    // Text (3 and any other code), number (4) and URL (16), stored as a String like the image
    // form's text fields; the URL field also takes its value from a barcode scan.
    private fun addText(form: JAFormItemDetail, title: String?, editable: Boolean) {
        addTitle(title)
        val et = inputBox(AppCompatEditText(context))
        et.hint = form.itemPlaceholder
        et.isEnabled = editable
        et.inputType = when (form.formItemTypeCode) {
            // Accepts digits only: no sign and no decimal point.
            4 -> InputType.TYPE_CLASS_NUMBER
            16 -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            else -> InputType.TYPE_CLASS_TEXT
        }
        // Blank text is stored as null, which the required rule reads as empty. The listener is
        // set first so the initial value is stored too.
        et.doAfterTextChanged {
            formController.setFormValue(form, it?.toString()?.takeIf(String::isNotBlank))
        }
        et.setText(formController.getFormValue<Any>(form)?.toString() ?: form.itemValue)
        // Values set through the controller (a.formModify) show in the field.
        observeFormValue(form.formItemID) { value ->
            if (value?.toString().orEmpty().trim() != et.text.toString().trim()) {
                // Compared trimmed, so spaces at the ends alone don't reset the text and cursor.
                // An equal value skips setText, which ends the round trip through the listener.
                et.setText(value?.toString())
            }
        }

        // A read-only URL field shows the text alone, with no scan button.
        if (form.formItemTypeCode == 16 && editable) {
            val row = LinearLayoutCompat(context).apply { gravity = Gravity.CENTER_VERTICAL }
            // Width 0 with weight 1 gives the text box all the room the button leaves.
            row.addView(et, LinearLayoutCompat.LayoutParams(0, WRAP_CONTENT, 1f))
            row.addView(AppCompatImageButton(context).apply {
                setImageResource(android.R.drawable.ic_menu_camera)
                setOnClickListener {
                    // With no pageContext the click does nothing. A scan without contents leaves
                    // the text unchanged.
                    context.pageContext?.scanBarcode(ScanOptions()) { result ->
                        result?.contents?.let { et.setText(it) }
                    }
                }
            }, WRAP_CONTENT, WRAP_CONTENT)
            container.addView(row, MATCH_PARENT, WRAP_CONTENT)
        } else {
            container.addView(et, MATCH_PARENT, WRAP_CONTENT)
        }
    }

    // Options (1): images when the options have them, else searchable text chips.
    private fun addOptions(form: JAFormItemDetail, title: String?, editable: Boolean) {
        addTitle(title)
        val items = form.orderOptions.orEmpty()
        // The adapters change this list in place, so it is stored once and stays the form value.
        // It starts from the stored selection, else from optionSelected's option ids ("3,7").
        val selections = (formController.getFormValue<Any>(form) as? List<*>)
            ?.filterIsInstanceTo(mutableListOf<JAFormOrderOption>())
            ?: form.optionSelected.orEmpty().split(",").map { it.substringBefore(":").trim() }
                .let { ids -> items.filterTo(mutableListOf()) { it.orderOptionID in ids } }
        // "id:title" entries ("3:Red") also work, since only the text before ':' is matched. Ids
        // that are not among the options are dropped.
        formController.setFormValue(form, selections)

        val list = RecyclerView(context).apply {
            // Scrolls with the page instead of on its own. With no animator, in-place selection
            // changes redraw at once.
            isNestedScrollingEnabled = false
            itemAnimator = null
        }
        var listHeight = WRAP_CONTENT
        // One option with an image is enough to switch every option to the image adapter.
        if (items.any { !it.image.isNullOrBlank() }) {
            // Editable options fill a grid cell's width; read-only ones fill the list's height
            // (ImageMultiSelectAdapter), so they sit in a strip like the image form's overlay.
            list.layoutManager = if (editable) GridLayoutManager(context, 3) else {
                listHeight = 96.dp
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
            list.adapter =
                ImageMultiSelectAdapter(context, items, selections, editable, form.isMultiSelect())
        } else {
            val adapter =
                TextMultiSelectAdapter(context, items, selections, editable, form.isMultiSelect())
            // Text chips scroll sideways in a single row.
            list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            list.adapter = adapter
            val search = inputBox(AppCompatEditText(context))
            search.setHint(R.string.search_here)
            search.isSingleLine = true
            search.doAfterTextChanged { adapter.query = it?.toString() }
            // The search box is added first, so it sits above the chips.
            container.addView(search, MATCH_PARENT, WRAP_CONTENT)
        }
        // listHeight is 96dp only for the read-only image strip; otherwise it is wrap.
        container.addView(list, MATCH_PARENT, listHeight)
    }

    // Type-2 list (2): a value typed for each option.
    private fun addType2List(form: JAFormItemDetail, title: String?, editable: Boolean) {
        addTitle(title)
        val items = form.orderOptions.orEmpty()
        // Keyed by the option objects in items, the same list the adapter gets.
        val values = mutableMapOf<JAFormOrderOption, CharSequence?>()
        // "id:text" pairs, e.g. "3:2,7:1", from the stored value or the item's value.
        val saved = formController.getFormValue<Any>(form)
            ?.let { if (it is Collection<*>) it.joinToString(",") else it.toString() }
            ?: form.itemValue
        // A pair without ':' stores an empty value, and an id with no matching option is skipped.
        saved?.split(",")?.forEach { pair ->
            items.find { it.orderOptionID == pair.substringBefore(":").trim() }
                ?.let { values[it] = pair.substringAfter(":", "") }
        }
        // The adapter types into values; this live list of the filled rows is the form value, so
        // FormsController joins it like the options' "id:title".
        formController.setFormValue(form, object : AbstractList<String>() {
            // Recomputed on every read, so the stored list tracks typing without being stored
            // again. Order follows items.
            private val filled get() = items.filter { !values[it].isNullOrBlank() }
            override val size get() = filled.size
            // For example, values 3 = "2" and 7 = " " give the single entry "3:2".
            override fun get(index: Int) = filled[index].let { "${it.orderOptionID}:${values[it]}" }
        })
        container.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = FormItemType2Adapter(items, values, editable)
        }, MATCH_PARENT, WRAP_CONTENT)
    }

    // Persian date (5): the same year/month/day Triple as the image form's date field.
    private fun addDate(form: JAFormItemDetail, title: String?, editable: Boolean) {
        addTitle(title)
        val tv = inputBox(AppCompatTextView(context))
        tv.hint = form.itemPlaceholder
        // For example, [1402, 5, 12] shows "1402/5/12". Null clears the text so the hint shows.
        fun show(date: List<Int>?) {
            tv.text = date?.joinToString("/")
        }
        show((formController.getFormValue<Any>(form) as? Triple<*, *, *>)?.toList()?.map { (it as Number).toInt() })
        if (editable) tv.setOnClickListener {
            pickPersianDate(form) { dt -> show(listOf(dt.persianYear, dt.persianMonth, dt.persianDay)) }
        }
        container.addView(tv, MATCH_PARENT, WRAP_CONTENT)
    }

    // Upload (13, 14): the files picked through MediaPickPermissionHandler, kept as a FormUploadInfo.
    private fun addUploadSection(form: JAFormItemDetail, title: String?, editable: Boolean) {
        val inflater = LayoutInflater.from(context)
        // Inflated straight into container, since attach is true.
        val section = UploadSectionBinding.inflate(inflater, container, true)
        // mediaType lists the allowed formats, e.g. "jpg,png,pdf"; without it, images are picked.
        val allowedMediaTypes = form.mediaType.orEmpty().split(",")
            .map { it.trim().removePrefix(".").lowercase() }.filter { it.isNotEmpty() }
            .ifEmpty { listOf("jpg", "jpeg", "png") }
        // The stored upload info, else one keeping the ids of the item's uploaded files ("12,15"),
        // which the submit sends again with the new ones.
        val savedValue = formController.getFormValue<Any>(form) as? FormUploadInfo
            ?: FormUploadInfo(
                preservedImages = form.itemValue.orEmpty().split(",").map { it.trim() }
                    .filterTo(mutableListOf()) { it.isNotEmpty() }
            )
        // Stored only when at least one file exists. With none, the form value is left as it was.
        if (savedValue.currentImageCount > 0) formController.setFormValue(form, savedValue)

        if (!title.isNullOrBlank()) section.tvTitle.text = title
        section.tvHint.setText(
            when {
                // Formats are normalized first, so " .PNG, jpg" becomes png and jpg and picks
                // uploadImage.
                allowedMediaTypes.all { it.isImageFormat() } -> R.string.uploadImage
                allowedMediaTypes.all { it.isVideoFormat() } -> R.string.uploadVideo
                else -> R.string.hint_upload_file
            }
        )
        // The pick button's parent frame is what shows and hides.
        val pickNewFileFrame = section.btnPickNewFile.parent as View
        fun updateEmptyState() {
            section.tvHint.isVisible = savedValue.currentImageCount == 0
            // With no files, the hint is the pick target. The add-more button appears only for
            // multi-select with at least one file.
            pickNewFileFrame.isVisible =
                editable && form.isMultiSelect() && savedValue.currentImageCount != 0
        }

        // Iterates a copy. The delete buttons remove ids from preservedImages itself.
        savedValue.preservedImages.toList().forEach { id ->
            val picture = ItemFormUploadedPictureBinding.inflate(inflater, section.itemsContainer, true)
            picture.btnAttachment.isVisible = false
            // Delete is offered only when editable. It removes the view, the id and the empty
            // state together.
            picture.btnDelete.isVisible = editable
            picture.btnDelete.setOnClickListener {
                section.itemsContainer.removeView(picture.root)
                savedValue.preservedImages.remove(id)
                formController.setFormValue(form, savedValue)
                updateEmptyState()
            }
            // When any allowed format is an image, saved ids load as images. Otherwise the text
            // after the last '.' shows, for example pdf for "15.pdf". An id without a '.' shows
            // whole.
            if (allowedMediaTypes.any { it.isImageFormat() }) {
                ImageLoader.loadImage(id.imageLink, picture.imageView)
            } else {
                picture.mediaTypeTV.isVisible = true
                picture.mediaTypeTV.text = id.substringAfterLast('.')
            }
        }
        updateEmptyState()

        if (editable) {
            // One listener, shared by the hint and the add-more button.
            val pick = OnClickListener {
                setFormItemPickImg(
                    field = this,
                    allowedMediaTypes = allowedMediaTypes,
                    savedValue = savedValue,
                    inflater = inflater,
                    section = section,
                    form = form,
                    position = -1
                )
            }
            section.tvHint.setOnClickListener(pick)
            section.btnPickNewFile.setOnClickListener(pick)
        }
    }
}
