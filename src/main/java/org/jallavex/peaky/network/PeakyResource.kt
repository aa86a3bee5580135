/*
 * Outcome of a dispatched call: either Success holding the data or Failure holding the exception.
 * The helper methods check the subtype and invoke only the callback that matches it.
 */
package org.jallavex.peaky.network

sealed class PeakyResource<out Result> {
    val isSuccess get() = this is Success

    val isFailure get() = this is Failure

    fun doIfSuccess(onSuccess: (Result) -> Unit) {
        if (this is Success) {
            onSuccess.invoke(data)
        }
    }

    fun doIfFailure(onFailure: (Exception) -> Unit) {
        if (this is Failure) {
            onFailure.invoke(exception)
        }
    }

    /**
     * Only these two subtypes exist, so exactly one of the callbacks runs.
     */
    fun doWhen(onSuccess: (Result) -> Unit, onFailure: (Exception) -> Unit) {
        if (this is Success) {
            onSuccess.invoke(data)
        } else if (this is Failure) {
            onFailure.invoke(exception)
        }
    }

    data class Success<out Result>(val data: Result) : PeakyResource<Result>()

    /**
     * Nothing, together with the out variance, lets a Failure stand for a PeakyResource of any
     * result type.
     */
    data class Failure(val exception: Exception) : PeakyResource<Nothing>()
}
