/*
 * Holds data or an error; missing data counts as failure even without an error.
 */
package org.jallavex.spreaded.net

data class Result<T>(val data: T? = null, val error: Throwable? = null, val doRetry: (()->Unit)? = null) {
    val isFailure: Boolean
        get() = error != null || data == null
    val isSuccess: Boolean
        get() = data != null
}
