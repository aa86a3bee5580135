/*
 * Runs calls against one GoogleApi instance, created when this object is first used. A returned
 * value becomes Success and any thrown Exception becomes Failure.
 */
package org.jallavex.peaky.network

object GoogleApiDispatcher {

    private val googleApi = createGoogleApi()

    suspend fun <Result> dispatch(apiCall: suspend (GoogleApi) -> Result): PeakyResource<Result> {
        return try {
            PeakyResource.Success(apiCall.invoke(googleApi))
        } catch (e: Exception) {
            PeakyResource.Failure(e)
        }
    }
}
