package org.jallavex.spreaded.ui.viewmodel

import androidx.lifecycle.ViewModel
import org.jallavex.spreaded.net.Resource
import org.jallavex.spreaded.net.ResourceDataFetcher
import org.jallavex.spreaded.net.dataDelegate
import org.jallavex.spreaded.utils.getMutable

/**
 * This view model holds all parameters determining the [Resource] value
 * Initial value can be set with [preloadData]
 *
 * Any time, any field of [params] is changed, you need to call [setParams] with corresponding action
 */
abstract class ResourceViewModel<ParamType, R>(val params: ParamType, executor: suspend (ParamType) -> R) : ViewModel() {

    open val validator: (ParamType) -> Boolean = { true }

    /**
     * The validator is read at each check, so one overridden in a subclass is used once that
     * subclass has initialised it.
     */
    protected val fetcher by lazy { ResourceDataFetcher(this, { validator(it) }, executor) }
    /**
     * Exposes the fetcher's data; reading it before the first call builds the fetcher.
     */
    val data by fetcher.dataDelegate()

    open class PrimitiveParams<T>(var value: T)

    override fun onCleared() {
        super.onCleared()
        // Stops an unfinished request once the view model is cleared, so its result is not
        // delivered afterwards.
        fetcher.lastJob?.let {
            if (it.isActive) it.cancel()
        }
    }

    fun preloadData(data: R) {
        // postValue lets this be called from any thread; the value is applied on the main thread
        // later.
        fetcher.data.getMutable().postValue(Resource.success(data))
    }


    /**
     * Used to define all parameters as one call allowed
     */
    fun setParams(block: ParamType.() -> Unit) {
        params.block()
        // Submits the whole parameter object after the block, so several fields change with one
        // request.
        fetcher.id = params
    }

    /**
     * Applies [block] and submits the parameters only if [predicate] holds
     */
    fun setIf(predicate: (ParamType) -> Boolean, block: ParamType.() -> Unit) {
        // The predicate sees the parameters before the block runs.
        if (predicate(params)) {
            params.block()
            fetcher.id = params
        }
    }

    /**
     * For [PrimitiveParams], submits the ID change event only in case the value changes;
     * other parameters are always submitted
     */
    fun trySetParams(block: ParamType.() -> Unit) {
        if (params is PrimitiveParams<*>) {
            val oldValue = params.value
            params.block()
            // Equal values, e.g. 5 set to 5, submit nothing, so no duplicate request is made.
            if (oldValue == params.value) return
        } else {
            params.block()
        }
        fetcher.id = params
    }
}
