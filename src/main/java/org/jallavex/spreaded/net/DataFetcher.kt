/*
 * Turns an id into a LiveData result. Each new valid id asks executor for a fresh source, which is
 * swapped into a single mediator whose values are reposted as data.
 */
package org.jallavex.spreaded.net

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import org.jallavex.spreaded.utils.getMediator

class DataFetcher<T, R> constructor(
    private val validator: (T) -> Boolean = { true },
    private val executor: (T) -> LiveData<Result<R>>
) {

    var id: T? = null
        set(value) {
            // Setting the same non-null id again, for example 5 after 5, keeps the current source
            // and starts no new request.
            val alreadyEmitted = id != null && id == value
            // Short-circuits on null, so validator never sees a null id.
            val invalid = value == null || !validator(value)
            field = value
            if (alreadyEmitted) return
            // The previous source is detached first, so results for an earlier id stop reaching
            // data.
            oldData.let {
                if (it != null) {
                    data.getMediator().removeSource(it)
                }
            }
            if (value == null || invalid) {
                // A null or invalid id clears the data.
                data.getMediator().postValue(null)
            } else {
                val source = executor(value)
                oldData = source
                data.getMediator().apply {
                    addSource(source) {
                        postValue(it)
                    }
                }
            }
        }
    val data: LiveData<Result<R>> = MediatorLiveData<Result<R>>()

    private var oldData: LiveData<Result<R>>? = null
}
