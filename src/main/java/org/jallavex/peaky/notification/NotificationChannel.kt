/*
 * Registers each notification channel with the system as soon as its enum constant is initialised,
 * using the Peaky application context.
 */
package org.jallavex.peaky.notification

import android.app.NotificationManager
import org.jallavex.peaky.Peaky
import org.jallavex.peaky.helper.createNotificationChannel

enum class NotificationChannel(
    val channelName: String,
    val channelImportance: Int
) {
    PUSHCHANNEL(
        channelName = "Push Channel",
        channelImportance = NotificationManager.IMPORTANCE_DEFAULT
    );

    /**
     * For example, package com.x gives the id com.x.Push Channel.
     */
    val channelId: String = Peaky.getInstance().context.packageName + "." + channelName

    /**
     * Runs on first use of the enum, so the channel exists before any builder uses channelId;
     * Peaky must already have a context by then.
     */
    init {
        Peaky.getInstance().context.createNotificationChannel(
            channelId = channelId,
            channelName = channelName,
            importance = channelImportance
        )
    }
}
