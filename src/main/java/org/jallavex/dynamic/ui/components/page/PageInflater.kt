package org.jallavex.dynamic.ui.components.page

import android.view.View
import android.view.ViewGroup
import org.jallavex.dynamic.components.form.JAForm
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.gson
import org.jallavex.dynamic.ui.PageContext
import org.jallavex.dynamic.ui.components.form.FormController
import org.jallavex.dynamic.ui.components.form.FormInflater
import org.jallavex.dynamic.ui.components.page.view.PageButtonView
import org.jallavex.dynamic.ui.components.page.view.PageCheckBoxView
import org.jallavex.dynamic.ui.components.page.view.PageCircularView
import org.jallavex.dynamic.ui.components.page.view.PageConstraintView
import org.jallavex.dynamic.ui.components.page.view.PageCountDownView
import org.jallavex.dynamic.ui.components.page.view.PageCycleView
import org.jallavex.dynamic.ui.components.page.view.PageImageView
import org.jallavex.dynamic.ui.components.page.view.PageLabelView
import org.jallavex.dynamic.ui.components.page.view.PageLineChartView
import org.jallavex.dynamic.ui.components.page.view.PagePairTextView
import org.jallavex.dynamic.ui.components.page.view.PageSpaceView
import org.jallavex.dynamic.ui.components.page.view.PageStackView
import org.jallavex.dynamic.ui.components.page.view.PageTableView
import org.jallavex.dynamic.ui.components.page.view.PageTextInputView
import org.jallavex.dynamic.ui.components.page.view.PageWeeklyChartView

/**
 * Builds the views of a page from its JSON. Each component names its view in "type"; containers
 * (stack, constraint) hold their components in "children", and a form component its form in
 * "form". [page] is the tab position that forms register with.
 */
class PageInflater(private val pageContext: PageContext, private val page: Int = 0) {

    /**
     * Inflates the page's root view into [container]; null when the page has no known view.
     */
    fun inflate(page: Page, container: ViewGroup): View? = inflate(page, page.view, container, true)

    /**
     * Builds the component [data]; with [attachToRoot] it is added to [parent] (through the
     * parent view's own addChildView when it is a page container) before it is initialised.
     */
    fun inflate(page: Page, data: Map<*, *>, parent: ViewGroup, attachToRoot: Boolean): View? {
        @Suppress("UNCHECKED_CAST")
        data as Map<String, Any?>
        // A form component is handled by inflateForm whatever attachToRoot says. Its view never
        // gets viewData or initializeView here.
        if (data.getString("type") == "form") return inflateForm(data, parent)

        val view = createView(page, data.getString("type")) ?: return null
        if (attachToRoot) {
            // A page container decides the child's layout from its own data. Any other parent gets
            // the child at match_parent in both directions.
            if (parent is JAPageParentView) parent.addChildView(data, view)
            else parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // As modifyItem does, the view's data is set before the view is initialised from it.
        (view as JAPageChildView).viewData = data
        view.initializeView(page, data)
        // Children are inflated only after this container is initialised, and always attached to
        // it. childrenInflated runs once the last child is added.
        if (view is JAPageParentView) {
            @Suppress("UNCHECKED_CAST")
            (data["children"] as? List<Map<String, Any?>>)?.forEach { inflate(page, it, view, true) }
            view.childrenInflated()
        }
        return view
    }

    /**
     * Builds one item of a cycle view; the cycle view's adapter attaches it.
     */
    fun inflateCycleViewItem(page: Page, data: Map<String, *>, parent: ViewGroup): View =
        inflate(page, data, parent, false) ?: View(pageContext)

    /**
     * A missing or unknown type gives null, so inflate returns null and attaches nothing. Only the
     * container types receive the Page.
     */
    private fun createView(page: Page, type: String?): View? = when (type) {
        "stack" -> PageStackView(page, pageContext)
        "constraint" -> PageConstraintView(page, pageContext)
        "cycle" -> PageCycleView(page, pageContext)
        "label" -> PageLabelView(pageContext)
        "button" -> PageButtonView(pageContext)
        "image" -> PageImageView(pageContext)
        "textInput" -> PageTextInputView(pageContext)
        "checkBox" -> PageCheckBoxView(pageContext)
        "circular" -> PageCircularView(pageContext)
        "countDown" -> PageCountDownView(pageContext)
        "pairText" -> PagePairTextView(pageContext)
        "space" -> PageSpaceView(pageContext)
        "table" -> PageTableView(pageContext)
        "lineChart" -> PageLineChartView(pageContext)
        "weeklyChart" -> PageWeeklyChartView(pageContext)
        else -> null
    }

    /**
     * A form component: its controller is registered with the page, and the container's buttons
     * submit this form.
     */
    private fun inflateForm(data: Map<String, Any?>, parent: ViewGroup): View {
        // data["form"] is already parsed into maps, so it is serialised back to JSON to let Gson
        // bind it to JAForm.
        val form = gson.fromJson(gson.toJson(data["form"]), JAForm::class.java).apply {
            // The form and each of its items have initProps run before the controller is built
            // from them.
            initProps()
            formItemDetailList.forEach { it.initProps() }
        }
        val formController = FormController(form, data.getString("viewID"))
        // Here page is this inflater's tab position, since inflateForm has no Page parameter.
        pageContext.registerFormController(formController, page)
        (parent as? JAPageParentView)?.formId = form.formID
        return FormInflater(pageContext).inflate(formController, form, parent, data)
    }
}
