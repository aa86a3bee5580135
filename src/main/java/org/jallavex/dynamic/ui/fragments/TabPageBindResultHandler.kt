/*
 * Binds one tab page of PageFragment.TabPageAdapter. For a resource with a result, it rebuilds the
 * page content with an inflater tied to this position and sets up the nav bar from the page's nav
 * map. A resource lacking data or result leaves the binding untouched.
 */
package org.jallavex.dynamic.ui.fragments

import android.view.View
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.databinding.ItemTabPageLayoutBinding
import org.jallavex.dynamic.ui.components.page.PageInflater
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.spreaded.net.Resource

class TabPageBindResultHandler(
    private val binding: ItemTabPageLayoutBinding,
    private val adapter: PageFragment.TabPageAdapter,
    private val position: Int
) : (Resource<PageResult>) -> Unit {

    override fun invoke(result: Resource<PageResult>) {
        val pageResult = result.data?.result
        if (pageResult != null) {
            binding.pageContainer.removeAllViews()
            val inflater = PageInflater(adapter.pageContext, position)
            val page = pageResult.page
            inflater.inflate(page, binding.pageContainer)

            val nav = page.nav

            val navTitle = nav.getString("title")

            val showNav =
                !navTitle.isNullOrBlank() || nav["leading"] != null || nav["trailing"] != null
            // Set both ways, so a binding that showed a nav bar for an earlier result hides it
            // when the new page has none.
            binding.navBarLayout.visibility = if (showNav) View.VISIBLE else View.GONE

            if (showNav) {
                // A leading or trailing container is cleared and refilled only when its entry is a
                // map; otherwise its earlier views stay.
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
        }
    }
}
