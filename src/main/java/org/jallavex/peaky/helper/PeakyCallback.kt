/*
 * Receives an outcome: a possibly null result on success, or the exception on failure.
 */
package org.jallavex.peaky.helper

interface PeakyCallback<T: Any?> {
    fun onSuccess(result: T?)
    fun onFailure(exception: Exception)
}
