/*
 * Contract for turning an FCM RemoteMessage into a shown notification. buildNotification makes a
 * builder from the message and its meta, getActionPendingIntent supplies the pending intents for a
 * click or an action, and dispatchNotification posts the finished Notification. The first two may
 * return null, so callers must handle that case.
 */
package org.jallavex.peaky.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import org.jallavex.peaky.notification.enums.IntentType
import org.jallavex.peaky.notification.model.ActionMeta
import org.jallavex.peaky.notification.model.NotificationMeta

interface NotificationHandler {

    fun buildNotification(
        context: Context,
        message: RemoteMessage,
        meta: NotificationMeta,
    ): NotificationCompat.Builder?

    fun getActionPendingIntent(
        context: Context,
        notificationId: Int,
        type: IntentType,
        meta: ActionMeta?,
        message: RemoteMessage
    ): PendingIntent?

    fun dispatchNotification(context: Context, meta: NotificationMeta, notification: Notification)
}
