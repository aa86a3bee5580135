/*
 * Routes a fragment result back to its page and ignores results under any other request key. A
 * positive "depth" makes the page go back that many levels, carrying the actions with it.
 * Otherwise the actions run on the current page.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import android.util.Log

// Handles fragment results sent back under this page's unique id
internal class PageFragmentBackResultListener(
    private val resultKey: String,
    private val page: PageFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        if (requestKey == resultKey) {
            // A missing depth reads as 0, so the actions run here instead of going back.
            val depth = bundle.getInt("depth", 0)
            if (depth > 0) {
                page.goBack(depth, bundle.get("actions") as? List<Map<String, Any?>>)
            } else {
                Log.d(
                    "BackResult",
                    "currentPage=${page.tabPage?.startPage ?: page._slug}, actions=${bundle["actions"]}"
                )
                (bundle["actions"] as? List<Map<String, Any?>>)?.let {
                    page.handleActions(
                        page.requireContext(),
                        it,
                        false,
                    )
                }
            }
        }
    }
}
