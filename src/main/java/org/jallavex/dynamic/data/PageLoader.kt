/*
 * Turns fragment or activity arguments into page-load parameters, pairing the slug with the
 * request data, which is sent as a one-element list. loadData hands both to
 * DataRepository.loadPage.
 */
package org.jallavex.dynamic.data

import android.os.Bundle
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.ui.viewmodel.PageLoadViewModel

class PageLoader(arguments: Bundle) {
    private var data: List<Map<String, Any?>>
    private var slug: String? = null

    init {
        val dataJson = mutableMapOf<String, Any?>()
        val dataBundle: Bundle? = arguments.getBundle("data")
        dataBundle?.keySet()?.forEach {
            // getString gives null for any value that is not a String, so such keys are sent with
            // null.
            dataJson[it] = dataBundle.getString(it)
        }
        // Without a "data" bundle this is a list holding one empty map.
        data = listOf(dataJson)
        slug = arguments.getString("slug")
    }

    suspend fun loadData(): PageResult {
        return DataRepository.loadPage(PageLoadViewModel.Params(slug, data))
    }
}
