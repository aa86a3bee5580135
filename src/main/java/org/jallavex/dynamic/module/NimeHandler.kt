/*
 * Handles push notifications on top of the RTL-aware handler. Each action's pending intent carries
 * the message's "mydata" payload, parsed into a NotificationAction, inside a broadcast. Each
 * dispatched notification is posted under a fresh id from a counter kept per instance.
 */
package org.jallavex.dynamic.module

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.google.firebase.messaging.RemoteMessage

import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.abs
import kotlin.random.Random

import org.jallavex.dynamic.data.ARG_NOTIFICATION_ACTION
import org.jallavex.dynamic.data.NotificationAction
import org.jallavex.dynamic.data.NotificationBroadcastReceiver
import org.jallavex.dynamic.gson
import org.jallavex.peaky.helper.notificationManager
import org.jallavex.peaky.helper.isDispatchAllowed
import org.jallavex.peaky.notification.NotificationChannel
import org.jallavex.peaky.notification.RtlSupportNotificationHandler
import org.jallavex.peaky.notification.enums.IntentType
import org.jallavex.peaky.notification.model.ActionMeta
import org.jallavex.peaky.notification.model.NotificationMeta

class NimeHandler : RtlSupportNotificationHandler() {
    /**
     * Starts at 1 and grows by one per post, so successive posts get distinct ids rather than
     * replacing each other.
     */
    private val notificationIdGenerator = AtomicInteger(1)

    override fun getActionPendingIntent(
        context: Context,
        notificationId: Int,
        type: IntentType,
        meta: ActionMeta?,
        message: RemoteMessage
    ): PendingIntent        = with(message.data["mydata"]) {
        val notifAction: NotificationAction? = gson.fromJson(this, NotificationAction::class.java)
        val intent = when (type) {
            // The delete intent names no component, so only the other types are routed to
            // NotificationBroadcastReceiver.
            IntentType.DELETE -> Intent()
            else -> Intent(context, NotificationBroadcastReceiver::class.java)
        }
        intent.putExtra(ARG_NOTIFICATION_ACTION, notifAction)
        // A random request code keeps FLAG_UPDATE_CURRENT from overwriting the extras of another
        // notification's pending intent.
        PendingIntent.getBroadcast(
            context, abs(Random.nextInt()), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }


    override fun dispatchNotification(context: Context, meta: NotificationMeta, notification: Notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.notificationManager?.run {
            val id = NotificationChannel.PUSHCHANNEL.channelId
            val mChannel = getNotificationChannel(id)
        }
        // Posting stops here when isDispatchAllowed returns false.
        if (!context.isDispatchAllowed(notification)) return
        context.notificationManager?.notify(notificationIdGenerator.andIncrement, notification)
    }

}
