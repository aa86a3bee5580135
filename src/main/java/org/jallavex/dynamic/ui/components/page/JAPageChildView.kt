/*
 * Describes views built from page data: each one holds its data map and the container view it was
 * added to. handleClick reads the click actions from the data and installs a click listener that
 * passes them to the page context, together with the parent's formId.
 */
package org.jallavex.dynamic.ui.components.page

import android.view.View
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.pageContext
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG

interface JAPageChildView : HasDynamicBG {
    var viewData: Map<String, *>?
    var parent: JAPageParentView?

    fun initializeView(page: Page, data: Map<String, *>)

    fun handleClick(data: Map<String, *>? = this.viewData) {
        // "actions" takes precedence, "onClick" is used when it is missing or empty
        @Suppress("UNCHECKED_CAST")
        val clickActions: List<Map<String, Any?>>? =
            (data?.get("actions") as? List<Map<String, Any?>>?).let {
                if (it.isNullOrEmpty()) data?.get("onClick") as? List<Map<String, Any?>>?
                else it
            }
        // When there are no actions, no listener is installed, and any listener that was already
        // set stays in place.
        if (clickActions.isNullOrEmpty()) return

        (this as View).setOnClickListener {
            context.pageContext?.handleActions(
                context, clickActions, true,
                formId = parent?.formId,
            )
        }
    }
}
