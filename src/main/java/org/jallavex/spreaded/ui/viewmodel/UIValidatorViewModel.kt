package org.jallavex.spreaded.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.jallavex.spreaded.utils.getMutable

/**
 * Often when you operate with parameters sent to run query on server
 * you want to know, whether all parameters are OK, even before you try to send making request
 */
abstract class UIValidatorViewModel<ParamType, ResponseType, UIStateType>(
    params: ParamType,
    initialUiState: UIStateType,
    executor: suspend (ParamType) -> ResponseType,
    private val uiEvaluator: UIStateType.(ParamType) -> Unit
) : ResourceViewModel<ParamType, ResponseType>(params, executor) {

    val uiState: LiveData<UIStateType> = MutableLiveData()

    init {
        // A null initial state fails here at construction.
        uiState.getMutable().value = initialUiState!!
    }

    fun submit() { fetcher.id = params }

    fun updateParams(block: ParamType.() -> Unit) {
        params.block()
        // The evaluator mutates the current state object in place; it is skipped while the state
        // is null.
        uiState.value?.uiEvaluator(params)
        // Reassigning the same object is what makes observers see the in-place change.
        uiState.getMutable().value = uiState.value
    }
}
