/*
 * Suspending job that performs the DataRepository logout, ignoring its scope and returning
 * nothing.
 */
package org.jallavex.dynamic.ui.fragments

import kotlinx.coroutines.CoroutineScope
import org.jallavex.dynamic.data.DataRepository

class LogoutRemoteJob: suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        DataRepository.logout()
    }
}
