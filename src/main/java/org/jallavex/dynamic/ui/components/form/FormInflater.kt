/*
 * Builds the view tree for a JAForm and registers each form view with the FormController. Image
 * forms get one JAFormImageView per page number, created when the first item of that page arrives;
 * other forms get a single JAFormSimpleView with one JASimpleFormField per item. New parent views
 * go into a JAPageParentView through addChildView with the data map, or into any other ViewGroup
 * at full width and wrapped height. Each field is added to its parent before setFormItem is called
 * on it.
 */
package org.jallavex.dynamic.ui.components.form

import android.content.Context
import android.view.View
import android.view.ViewGroup
import org.jallavex.dynamic.components.form.JAForm
import org.jallavex.dynamic.components.form.JAFormItemDetail
import org.jallavex.dynamic.ui.components.form.image.JAFormImageView
import org.jallavex.dynamic.ui.components.form.image.JAImageFormFieldView
import org.jallavex.dynamic.ui.components.form.simple.JAFormSimpleView
import org.jallavex.dynamic.ui.components.form.simple.JASimpleFormField
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getBoolean
import org.jallavex.dynamic.ui.components.page.getInt

/**
 * Form Builder to divide each form model
 * */
class FormInflater(private val context: Context) {
    fun inflate(
        formController: FormController,
        form: JAForm,
        container: ViewGroup,
        data: Map<String, Any?>,
    ): View {
        val isReadableOnly = data.getBoolean("isReadableOnly") ?: false
        // The title is hidden only when showTitle is explicitly false; an absent key keeps it
        // shown.
        val hideTitle = data.getBoolean("showTitle") == false

        if (form.isImageForm) {
            val props = form.props
            val imageViewMap =
                mutableMapOf<Int, JAFormViewParent>() // key: page number, child: parent image view
            // sortedBy is stable, so items keep their list order within a page; a null from
            // inflateImageChild skips the item.
            form.formItemDetailList.sortedBy { it.pageNumber }.forEach { child ->
                inflateImageChild(child)?.also { fieldView ->
                    val pageImageView = imageViewMap[child.pageNumber]
                    if (pageImageView != null) {
                        pageImageView.addField(child, fieldView)
                    } else {
                        val imageView = JAFormImageView(
                            formPageNumber = child.pageNumber,
                            formController = formController,
                            formProperties = props,
                            context = context
                        )
                        // Registered once per page, when its view is created, so formViews lists
                        // each page view once.
                        formController.addFormView(imageView)
                        imageViewMap[child.pageNumber] = imageView
                        if (container is JAPageParentView) {
                            container.addChildView(data, imageView)
                        } else container.addView(
                            imageView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        )
                        imageView.addField(child, fieldView)
                    }
                    fieldView.setFormItem(child)
                }
            }
            // Image forms return the container itself, since they may add several page views to
            // it.
            return container
        } else {
            val simpleView = JAFormSimpleView(
                formPageNumber = 0,
                formController = formController,
                formProperties = form.props,
                context = context,
                data.getInt("height", 0)!! > 0
            )
            formController.addFormView(simpleView)
            simpleView.showTitle(!hideTitle, form.formTitle)
            simpleView.isReadonly = isReadableOnly
            if (container is JAPageParentView) container.addChildView(
                data,
                simpleView,
            ) else container.addView(
                simpleView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // The when has only an else branch, so every item type becomes a JASimpleFormField.
            form.formItemDetailList.forEach { child ->
                when (child.formItemTypeCode) {
                    else -> {
                        val fieldView = inflateSimpleFormField(child)
                        simpleView.addField(child, fieldView)
                        fieldView.setFormItem(child)
                    }
                }
            }
            return simpleView
        }
    }

    private fun inflateSimpleFormField(form: JAFormItemDetail): JAFormViewField {
        return JASimpleFormField(context)
    }

    /**
     * Both branches build a JAImageFormFieldView, so every type code gets one and the result is
     * never null.
     */
    fun inflateImageChild(form: JAFormItemDetail): JAFormViewField? {
        return if (form.formItemTypeCode == 3) JAImageFormFieldView(context)
        else JAImageFormFieldView(context)
    }
}
