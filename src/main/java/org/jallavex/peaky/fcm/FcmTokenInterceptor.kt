/*
 * A callback that receives a new messaging token as a string.
 */
package org.jallavex.peaky.fcm

interface FcmTokenInterceptor {
    fun onNewToken(token: String)
}
