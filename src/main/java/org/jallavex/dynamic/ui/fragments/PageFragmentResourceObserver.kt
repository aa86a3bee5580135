/*
 * Reacts to each form-submit resource. It shows the loading panel while loading, and for a
 * successful response (code 0) not yet handled, it runs the response's actions on the page.
 */
package org.jallavex.dynamic.ui.fragments

import androidx.core.view.isVisible
import org.jallavex.dynamic.data.model.setform.SetFormResponse
import org.jallavex.dynamic.databinding.FragmentPageBinding
import org.jallavex.spreaded.net.Resource

internal class PageFragmentResourceObserver(
    private val binding: FragmentPageBinding,
    private val page: PageFragment
) : (Resource<SetFormResponse>) -> Unit {

    override fun invoke(resource: Resource<SetFormResponse>) {
        binding.statefulLayout.loadingStatePanel.isVisible = resource.isLoading()
        resource.data?.takeIf { it.code == 0 && !resource.isConsumed }?.let { response ->
            response.result?.actions?.let {
                page.handleActions(
                    page.pageContext,
                    it,
                    false,
                )
            }
            // Marked consumed even when there are no actions, so a redelivered resource runs its
            // actions at most once.
            resource.isConsumed = true
        }
    }
}
