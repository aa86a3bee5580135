/*
 * Receives Firebase messaging callbacks and logs them. It then hands new tokens and incoming
 * messages to the shared Peaky instance, passing the application context along with each message.
 */
package org.jallavex.peaky.fcm.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import org.jallavex.peaky.Peaky
import org.jallavex.peaky.logD

class PeakyFcmService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        logD("fcm token: $token")

        Peaky.getInstance().onNewToken(token)
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        // Gson serializes the notification part only so it can appear in this debug log.
        logD("message received= data: ${msg.data}, notif: ${Gson().toJson(msg.notification)}")

        // forward notifications
        Peaky.getInstance().onNotificationReceived(applicationContext, msg)
    }
}
