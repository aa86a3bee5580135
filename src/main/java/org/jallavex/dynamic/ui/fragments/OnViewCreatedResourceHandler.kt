/*
 * Renders a loaded page into the fragment's page container, sizes the hosting dialog when the
 * fragment is shown as one, fills the nav bar and records any initial data. It reads the
 * fragment's pageContext, isDialog, viewModel and submitViewModel, so these must be ready before
 * the resource arrives. A resource without data or result is ignored.
 */
package org.jallavex.dynamic.ui.fragments

import android.view.View
import android.view.ViewGroup
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.databinding.FragmentPageBinding
import org.jallavex.dynamic.ui.components.page.PageInflater
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.spreaded.net.Resource
import org.jallavex.spreaded.utils.dp

class OnViewCreatedResourceHandler(
    private val binding: FragmentPageBinding,
    private val fragment: PageFragment,
    private val view: View
) : (Resource<PageResult>) -> Unit {

    override fun invoke(result: Resource<PageResult>) {
        result.data?.result?.let {
            // Clearing first makes a repeated result replace the old views instead of stacking
            // them.
            binding.pageContainer.removeAllViews()
            // Inflate root view-chunk
            val inflater = PageInflater(fragment.pageContext)
            val page = it.page

            val rootView = inflater.inflate(page, binding.pageContainer)

            // The root is measured at the view's exact width with no height limit. The window
            // height is that height plus 16 dp, matching the top padding set here, and 32 dp more.
            // For example, a 600 px root gives 600 px plus both dp amounts.
            if (rootView != null && fragment.isDialog) {
                binding.navBarLayout.visibility = View.GONE
                binding.pageContainer.setPaddingRelative(0, 16.dp, 0, 0)
                rootView.measure(
                    View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(
                        view.width * 2,
                        View.MeasureSpec.UNSPECIFIED
                    )
                )
                (fragment.parentFragment as DialogPageFragment).dialog!!.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    rootView.measuredHeight + 16.dp + 32.dp
                )
            }

            val nav = page.nav

            val navTitle = nav.getString("title")

            // Shown when the title is non-blank or a leading or trailing entry exists; only map
            // entries are inflated, into containers cleared first.
            val showNav =
                !navTitle.isNullOrBlank() || nav["leading"] != null || nav["trailing"] != null
            if (showNav) {
                val leading = nav["leading"] as? Map<*, *>
                if (leading != null) {
                    binding.leadingContainer.removeAllViews()
                    inflater.inflate(page, leading, binding.leadingContainer, true)
                }

                val trailing = nav["trailing"] as? Map<*, *>
                if (trailing != null) {
                    binding.trailingContainer.removeAllViews()
                    inflater.inflate(page, trailing, binding.trailingContainer, true)
                }

                binding.tvNavTitle.text = nav.getString("title")
                nav.getColor("color")?.let {
                    binding.tvNavTitle.setTextColor(it)
                }
            }

            // Each result with initData appends it to a copy of the saved data list (empty if
            // none) and to the submit parameters; earlier entries are kept.
            it.initData?.let { initData ->
                val savedPageData = fragment.viewModel.params.data?.toMutableList() ?: mutableListOf()
                savedPageData.add(initData)
                fragment.viewModel.params.data = savedPageData
                fragment.submitViewModel.params.appendData(initData)
            }
        }
    }
}
