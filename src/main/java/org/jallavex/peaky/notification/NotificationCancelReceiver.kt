/*
 * Cancels a posted notification from a broadcast. getPendingIntent puts the notification id into
 * an explicit intent aimed at this receiver, and onReceive reads that id back and cancels it. The
 * pending intent must be built with the same id the notification was posted under, or the wrong
 * notification or none is cancelled.
 */
package org.jallavex.peaky.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.jallavex.peaky.helper.notificationManager

class NotificationCancelReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent and a missing extra both become 0.
        val notificationId = intent?.getIntExtra(KEY_NOTIFICATION_ID, 0) ?: 0
        // Only positive ids are cancelled, so 0 and negative ids are ignored.
        if (notificationId > 0 && context != null) {
            context.notificationManager?.cancel(notificationId)
        }
    }

    companion object {
        private const val KEY_NOTIFICATION_ID = "notification_id"

        @JvmStatic
        fun getPendingIntent(context: Context, notificationId: Int): PendingIntent {
            val intent = Intent(context, NotificationCancelReceiver::class.java).apply {
                putExtra(KEY_NOTIFICATION_ID, notificationId)
            }
            // The notification id is the request code, so each notification keeps its own
            // pending intent and extra.
            return PendingIntent.getBroadcast(
                /* context = */ context,
                /* requestCode = */ notificationId,
                /* intent = */ intent,
                /* flags = */ PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
    }
}
