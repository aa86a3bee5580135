package org.jallavex.dynamic.ui.components.page.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl

/**
 * View for table-like layouts. This class only provides background handling
 * and parent/child wiring.
 */
class PageTableView(context: Context) : ConstraintLayout(context), JAPageChildView, HasDynamicBG by HasDynamicBGImpl() {

    /** Parent page container. */
    override var parent: JAPageParentView? = null

    /** Optional view-specific data provided by the schema. */
    override var viewData: Map<String, *>? = null

    /**
     * Initialize the view from the provided data. Only backgrounds are loaded.
     */
    override fun initializeView(page: Page, data: Map<String, *>) {
        // No other data keys are read here; this view only applies a background from the data and
        // sets up no children itself.
        loadBackgroundFrom(this, data as Map<String, Any>)
    }

}
