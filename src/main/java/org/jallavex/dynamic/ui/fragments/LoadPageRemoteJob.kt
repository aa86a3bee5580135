/*
 * Suspending job that returns whatever the given PageLoader's loadData produces; the scope
 * argument is not used.
 */
package org.jallavex.dynamic.ui.fragments

import kotlinx.coroutines.CoroutineScope
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.dynamic.data.PageLoader

class LoadPageRemoteJob(
    private val loader: PageLoader
) : suspend (CoroutineScope) -> PageResult {

    override suspend fun invoke(scope: CoroutineScope): PageResult {
        return loader.loadData()
    }
}
