/*
 * Routes a tapped notification's NotificationAction. If the user is not logged in, it restarts the
 * loader activity in a fresh task and keeps the action pending. Once logged in, "go" opens
 * PageViewActivity with the data as its slug. "reload" goes to the current activity when that is a
 * PageViewActivity, and otherwise the loader is restarted with the action pending. When logged in,
 * other types or a missing action do nothing.
 */
package org.jallavex.dynamic.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.IntentCompat
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.ui.activity.PageViewActivity

const val ARG_NOTIFICATION_ACTION = "notif-action"

class NotificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Clears any earlier pending action; only the branches that restart the loader set it
        // again.
        Config.pendingNotificationAction = null

        Log.d("Peaky", "onReceive: $intent")

        val notificationAction = IntentCompat.getParcelableExtra(intent, ARG_NOTIFICATION_ACTION, NotificationAction::class.java)

        if (!DataRepository.isLogin()) {
            Intent(context, Config.loaderActivityClass!!.java).apply {
                // NEW_TASK is required to start an activity from a receiver context, and
                // CLEAR_TASK drops the existing back stack.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra(ARG_NOTIFICATION_ACTION, notificationAction)

                Config.pendingNotificationAction = notificationAction
                context.startActivity(this)
            }
        } else {
            // May be null when no activity is currently tracked.
            val activity = Config.currentActivity?.get()
            when (notificationAction?.type) {
                "go" -> {
                    Intent(context, PageViewActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra("slug", notificationAction?.data)
                        context.startActivity(this)
                    }
                }
                "reload" -> {
                    // If the current activity is not a PageViewActivity, the reload is dropped.
                    if (activity != null) {
                        (activity as? PageViewActivity)?.handleAction(notificationAction)
                    } else {
                        Config.pendingNotificationAction = notificationAction

                        Intent(context, Config.loaderActivityClass!!.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            putExtra(ARG_NOTIFICATION_ACTION, notificationAction)
                            context.startActivity(this)
                        }
                    }
                }
            }
        }
    }
}
