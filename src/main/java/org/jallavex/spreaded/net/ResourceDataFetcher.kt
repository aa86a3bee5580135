/*
 * Runs a suspend executor for an id and publishes its progress through data as Resource states.
 * Assigning id is the only trigger. An accepted id cancels the previous job, posts loading, then
 * runs the executor on the IO dispatcher in the view model's scope and posts success or error.
 * Running jobs are cancelled together with that scope.
 */
package org.jallavex.spreaded.net

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.jallavex.spreaded.utils.getMutable

class ResourceDataFetcher<T, R>(private val viewModel: ViewModel, private val validator: (T) -> Boolean = {true}, private val executor: suspend (T)-> R) {
    var lastJob: Job? = null
    val data: LiveData<Resource<R>> = MutableLiveData<Resource<R>>().apply {
        value = Resource(state = Resource.STATE_IDLE)
    }
    var id: T? = null
        set(value) {
            var changed: Boolean
            // A null id resets to idle; a fetch starts when the new id passes the validator
            if (value == null || validator(value)) {
                changed = true
            } else {
                changed = false
            }
            // The value is stored even when the validator rejects it, so id reads back the
            // rejected value while data keeps its previous state.
            field = value
            Log.d("ResourceDataFetcher", "SetID: ${value}, changed?=${changed}")
            if (!changed) return
            // The previous fetch is cancelled so its late result does not overwrite the new state.
            lastJob?.cancel()
            if (value == null) {
                data.getMutable().postValue(Resource(state = Resource.STATE_IDLE))
                return
            }
            value.let {
                data.getMutable().postValue(Resource(Resource.STATE_LOADING))
                lastJob = viewModel.viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val result = executor(it)
                        // isActive skips the post when this job was cancelled by a newer id.
                        if (isActive) data.getMutable().postValue(Resource.success(result))
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        // The retry assigns id to itself, which reruns this setter for whatever id
                        // is current when the retry runs.
                        if (isActive) data.getMutable().postValue(Resource.error(e) { id = id })
                    }
                }
            }
        }
}
