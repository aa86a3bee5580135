/*
 * Wraps a loaded value with a state code (idle, loading, success or error), an optional error and
 * a retry action; isConsumed is the only mutable field.
 */
package org.jallavex.spreaded.net

data class Resource<T>(
    val state: Int = STATE_IDLE,
    val data: T? = null,
    val error: Throwable? = null,
    val retry: Runnable? = null,
    var isConsumed: Boolean = false) {
    fun isIdle() = state == STATE_IDLE
    fun isLoading() = state == STATE_LOADING
    fun isSuccess() = state == STATE_SUCCESS
    fun isError() = state == STATE_ERROR
    companion object {
        const val STATE_IDLE = 0
        const val STATE_ERROR = -1
        const val STATE_SUCCESS = 1
        const val STATE_LOADING = 2
        fun <T> success(data: T) = Resource(state= STATE_SUCCESS, data = data)
        /**
         * The type argument is given explicitly because there is no data to infer it from.
         */
        fun <T> error(e: Throwable, retry: Runnable? = null) = Resource<T>(state = STATE_ERROR, error = e, retry = retry)
    }
}
