/*
 * Retrofit interface that POSTs to info/{token}?details=true, sending the server key as the
 * Authorization header and parsing the body into GetTopicsResponse.
 */
package org.jallavex.peaky.network

import org.jallavex.peaky.network.model.response.GetTopicsResponse
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface GoogleApi {
    @POST("info/{token}?details=true")
    suspend fun getTopics(@Header("Authorization") serverKey: String, @Path("token") fcmToken: String): GetTopicsResponse
}
