package org.jallavex.dynamic.ui.fragments

import org.jallavex.dynamic.ui.viewmodel.PageLoadViewModel

/**
 * Fills in the slug on the view model's params before a load runs.
 */
class TabPageSlugSetter(private val page: String) :
    (PageLoadViewModel.Params) -> Unit {
    override fun invoke(it: PageLoadViewModel.Params) {
        it.slug = page
    }
}
