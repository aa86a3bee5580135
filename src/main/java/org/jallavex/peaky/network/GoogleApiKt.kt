@file:JvmName("GoogleApiKt")

package org.jallavex.peaky.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

const val CONNECTION_TIMEOUT_MILLIS = 30_000L
const val READ_TIMEOUT_MILLIS = 30_000L

const val GOOGLE_API_BASE_URL = "https://iid.googleapis.com/iid/"

/**
 * The instance-id service's base URL, a setting: Peaky.init takes it from the app's string
 * resource peaky_google_api_url when there is one. The dispatcher reads it once, on its first call.
 */
var googleApiBaseUrl = GOOGLE_API_BASE_URL

fun createGoogleApi(): GoogleApi {
    val client =
        OkHttpClient().newBuilder()
            .connectTimeout(
                CONNECTION_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS
            )
            .readTimeout(
                READ_TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS
            )
            .build()

    // The base URL must end with a slash for Retrofit to resolve relative paths like
    // "info/{token}".
    return Retrofit.Builder()
        .baseUrl(googleApiBaseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()
        .create(GoogleApi::class.java)
}
