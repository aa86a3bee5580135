/*
 * Builds a heads-up notification on the push channel from the FCM notification payload, then posts
 * it through the context helper. buildNotification reads stickiness, title, body, sound and
 * vibration timings from the payload. It gets its click intent from getActionPendingIntent, which
 * a subclass can override. dispatchNotification takes the id, sound and vibration from the meta,
 * not from the message.
 */
package org.jallavex.peaky.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import org.jallavex.peaky.helper.dispatchNotification
import org.jallavex.peaky.helper.getRawResId
import org.jallavex.peaky.helper.getRawUri
import org.jallavex.peaky.notification.enums.IntentType
import org.jallavex.peaky.notification.model.ActionMeta
import org.jallavex.peaky.notification.model.NotificationMeta

/**
 * This notification handler construct the notification based on the passed attributes from the FCM Notifications.
 */
open class RtlSupportNotificationHandler : NotificationHandler {

    override fun buildNotification(
        context: Context,
        message: RemoteMessage,
        meta: NotificationMeta
    ): NotificationCompat.Builder? {
        val notificationBuilder: NotificationCompat.Builder
        // A message with no notification payload yields no builder, and the caller gets null.
        val notification = message.notification ?: return null

        // Reads this app's own package info so its launcher icon can serve as the small icon.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        notificationBuilder = NotificationCompat.Builder(context, NotificationChannel.PUSHCHANNEL.channelId)
        notificationBuilder.setSmallIcon(packageInfo.applicationInfo!!.icon)

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX) // Adding priority to show as a heads up notification

        // Is sticky
        notificationBuilder.setOngoing(notification.sticky)

        // Title and Body
        notificationBuilder.setContentTitle(notification.title)
        notificationBuilder.setContentText(notification.body)

        // Sound
        val fetchedSound = context.getRawUri(notification.sound)
        // If the sound name does not resolve to a URI, no sound is set on the builder.
        fetchedSound?.let {
            notificationBuilder.setSound(it)
        }

        // Vibration is set only when the payload carries timings.
        notification.vibrateTimings?.let { notificationBuilder.setVibrate(it) }

        // DecoratedCustomViewStyle keeps the system decorations around any custom content view.
        val style = NotificationCompat.DecoratedCustomViewStyle()
        notificationBuilder.setStyle(style)

        // Click Intent for Notification
        getActionPendingIntent(
            context = context,
            notificationId = 0,
            type = IntentType.CLICK,
            meta = null,
            message = message
        )?.let {
            // The click intent is requested with id 0 and no action meta, and the base
            // getActionPendingIntent ignores both.
            notificationBuilder.setContentIntent(it)
        }

        notificationBuilder.setAutoCancel(true) // Auto deletion of notification on click

        return notificationBuilder
    }

    override fun getActionPendingIntent(
        context: Context,
        notificationId: Int,
        type: IntentType,
        meta: ActionMeta?,
        message: RemoteMessage
    ): PendingIntent? {
        // This version ignores every argument: an empty Intent with the fixed request code 123456
        // means each call yields the same activity pending intent, which FLAG_UPDATE_CURRENT
        // updates in place.
        val actionIntent = Intent()
        return PendingIntent.getActivity(
            /* context = */ context,
            /* requestCode = */ 123456,
            /* intent = */ actionIntent,
            /* flags = */ PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    override fun dispatchNotification(
        context: Context,
        meta: NotificationMeta,
        notification: Notification
    ) {
        // The sound is resolved again here as a raw resource id, apart from the URI used in
        // buildNotification.
        val musicResId = context.getRawResId(meta.sound)
        context.dispatchNotification(
            meta.id,
            notification,
            musicResId,
            meta.vibration
        )
    }
}
