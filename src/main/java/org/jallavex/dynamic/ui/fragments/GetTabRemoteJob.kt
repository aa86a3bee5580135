/*
 * Suspending job that fetches a tab from DataRepository by slug; the single fields map is wrapped
 * in a one-element list for the call.
 */
package org.jallavex.dynamic.ui.fragments

import kotlinx.coroutines.CoroutineScope
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.data.model.GetTabResult

class GetTabRemoteJob(
    private val slug: String,
    private val fields: Map<String, Any>
): suspend (CoroutineScope) -> GetTabResult {
    override suspend fun invoke(scope: CoroutineScope) : GetTabResult {
        return DataRepository.getTab(slug, listOf(fields))
    }
}
