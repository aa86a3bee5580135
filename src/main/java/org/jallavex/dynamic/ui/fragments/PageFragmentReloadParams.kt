/*
 * Fills page-load parameters: slug comes from overrideSlug, else the page's _slug, else stays
 * unchanged; data becomes a one-element list holding map.
 */
package org.jallavex.dynamic.ui.fragments

import org.jallavex.dynamic.ui.viewmodel.PageLoadViewModel

internal class PageFragmentReloadParams(
    private val overrideSlug: String?,
    private val page: PageFragment,
    private val map: Map<String, Any>
) : (PageLoadViewModel.Params) -> Unit {
    override fun invoke(params: PageLoadViewModel.Params) {
        params.slug = overrideSlug ?: page._slug ?: params.slug
        params.data = listOf(map)
    }
}
