package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.view.View

import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl

/**
 * Minimal space view that leaves a blank area in layouts.
 */
class PageSpaceView(context: Context) : View(context), JAPageChildView, HasDynamicBG by HasDynamicBGImpl() {

    /** Parent page container. */
    override var parent: JAPageParentView? = null

    /** Optional, view-specific configuration data as provided by the schema. */
    override var viewData: Map<String, *>? = null

    /**
     * Configures the space view from [data]; a blank space has nothing to set up.
     */
    override fun initializeView(page: Page, data: Map<String, *>) {
        // Nothing to configure for a blank space
    }
}
