/*
 * Binds DataRepository.loadPage to a resource view model that yields a PageResult.
 */
package org.jallavex.dynamic.ui.viewmodel

import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.spreaded.ui.viewmodel.ResourceViewModel

class PageLoadViewModel : ResourceViewModel<PageLoadViewModel.Params, PageResult>(
    Params(),
    DataRepository::loadPage
) {

    /**
     * Both fields start null and are mutable, so a caller can set them after construction.
     */
    class Params(var slug: String? = null, var data: List<Map<String, Any?>>? = null)
}
