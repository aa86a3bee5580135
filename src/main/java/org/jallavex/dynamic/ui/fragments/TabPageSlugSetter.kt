/*
 * Callback that writes the given slug into the PageLoadViewModel parameters it receives.
 */
package org.jallavex.dynamic.ui.fragments

import org.jallavex.dynamic.ui.viewmodel.PageLoadViewModel

class TabPageSlugSetter(private val slug: String) :
    (PageLoadViewModel.Params) -> Unit {
    override fun invoke(params: PageLoadViewModel.Params) {
        params.slug = slug
    }
}
