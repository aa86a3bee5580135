/*
 * Runs a suspending call on the IO dispatcher, passes its PeakyResource to this callback through
 * doWhen, and returns the callback at once.
 */
package org.jallavex.peaky.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jallavex.peaky.network.PeakyResource

fun <T> PeakyCallback<T>.doApiCall(func: suspend () -> PeakyResource<T?>): PeakyCallback<T> {
    val scope = CoroutineScope(Dispatchers.IO)

    scope.launch {
        val resource = func()

        resource.doWhen(::onSuccess, ::onFailure)
    }
    return this
}
