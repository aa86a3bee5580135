/*
 * Wires up push messaging when plugged. It asks Firebase for the current token asynchronously and
 * stores it in DataRepository. It then initialises Peaky and installs NimeHandler and a token
 * interceptor.
 */
package org.jallavex.dynamic.module

import android.app.Application
import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging

import org.jallavex.dynamic.data.DataRepository
import org.jallavex.peaky.Peaky
import org.jallavex.peaky.fcm.FcmTokenInterceptor
import org.jallavex.spreaded.module.Module

class PeakyModule : Module {
    override fun onPlug(application: Application) {
        // Any throwable from the Firebase call is swallowed, so the Peaky setup below still runs.
        try {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A failed task only logs the error and leaves fcmToken as it was.
                        Log.e("Peaky", "fcm token error", task.exception)
                        return@addOnCompleteListener
                    }
                    val token = task.result
                    Log.d("Peaky", "fcm token: $token")
                    if (token != null) DataRepository.fcmToken = token
                }
        }catch (_: Throwable){

        }
        Peaky.init(application, "")
        val nimeHandler = NimeHandler()
        Peaky.getInstance().notificationHandler = nimeHandler
        // A new device token from PeakyFcmService lands where the token request above puts it.
        Peaky.getInstance().fcmTokenInterceptor = object : FcmTokenInterceptor {
            override fun onNewToken(token: String) {
                DataRepository.fcmToken = token
            }
        }
    }
}
