/*
 * Base for container views built from page data maps. initializeView stores the map, applies the
 * background through the HasDynamicBG delegate and sets visibility. addChildView then places each
 * child: it sets the child's visibility and parent. Unless the container is a RecyclerView or
 * ListView, it also builds layout params from the size and margin keys, adds the view to
 * getViewContainer() and records its data in children. Subclasses can override the container and
 * the default params.
 */
package org.jallavex.dynamic.ui.components.page

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.view.PageStackView
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.dp

abstract class JAPageParentView(
    val page: Page,
    context: Context,
) : ConstraintLayout(context), JAPageChildView, HasDynamicBG by HasDynamicBGImpl() {

    override var viewData: Map<String, *>? = null
    override var parent: JAPageParentView? = null
    var formId: String? = null

    override fun initializeView(page: Page, data: Map<String, *>) {
        initializeView(data)
    }

    open fun initializeView(viewData: Map<String, *>) {
        this.viewData = viewData
        loadBackgroundFrom(this, viewData as Map<String, Any>)

        // Only a "visibility" of 0 hides the view, as GONE; a missing key or any other value shows
        // it.
        val shouldHide = viewData.getInt("visibility") == 0
        visibility = if (shouldHide) View.GONE else View.VISIBLE
    }

    // Hook for subclasses; does nothing by default.
    open fun childrenInflated() {}

    /**
     * Maps each added child to its data. It is filled only for containers that are not lists,
     * because addChildView returns before the entry is recorded otherwise.
     */
    protected val children = mutableMapOf<View, Map<String, *>>()

    protected open fun getViewContainer(): ViewGroup = this

    val strViewId: String?
        get() = viewData?.getString("viewID")

    open fun addChildView(data: Map<String, *>, view: View) {
        val androidW = data.getInt("androidW")
        val androidH = data.getInt("androidH")

        val shouldHide = data.getInt("visibility") == 0
        view.visibility = if (shouldHide) View.GONE else View.VISIBLE

        if (view is JAPageChildView) {
            view.parent = this
        }
        // For RecyclerView or ListView containers the method stops here, so the view is neither
        // added to the container nor recorded in children.
        if (getViewContainer() is RecyclerView || getViewContainer() is ListView) return

        // Params the view already has are reused as they are; generateParamsFor runs only when the
        // view has none.
        val lp = view.layoutParams ?: generateParamsFor(data, view)

        // apply width from the data
        val wInt = data.getInt("width")
        if (wInt != null) {
            lp.width = wInt.dp
        } else {
            if (androidW != null && androidW != 0) {
                if (androidW < 0) { // -1 == match_parent
                    lp.width = androidW
                } else {
                    lp.width = androidW.dp
                }
            }
        }
        // apply height from the data
        val hInt = data.getInt("height")
        if (hInt != null) {
            lp.height = hInt.dp
        } else {
            if (androidH != null && androidH != 0) {
                if (androidH < 0) {
                    lp.height = androidH
                } else {
                    lp.height = androidH.dp
                }
            }
        }
        // Margins are applied only when the params support them. The keys lead, top, trail and
        // bottom are in dp, and keys that are missing keep their existing margins.
        if (lp is ViewGroup.MarginLayoutParams) {
            (data["margin"] as? Map<String, *>)?.let { m ->
                m.getInt("lead")?.let { lp.marginStart = it.dp }
                m.getInt("top")?.let { lp.topMargin = it.dp }
                m.getInt("trail")?.let { lp.marginEnd = it.dp }
                m.getInt("bottom")?.let { lp.bottomMargin = it.dp }
            }
        }

        view.layoutParams = lp
        getViewContainer().addView(view, lp)

        children[view] = data
    }

    open fun generateParamsFor(
        data: Map<String, *>,
        view: View,
    ): ViewGroup.MarginLayoutParams {
        // Existing margin params are returned as they are, and other params are copied into margin
        // params that keep their width and height. With no params at all, a PageStackView gives
        // its children full width, while other containers wrap them.
        val lp = view.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) return lp
        if (lp != null) return ViewGroup.MarginLayoutParams(lp)

        return ViewGroup.MarginLayoutParams(
            if (this is PageStackView) ViewGroup.LayoutParams.MATCH_PARENT
            else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }
}
