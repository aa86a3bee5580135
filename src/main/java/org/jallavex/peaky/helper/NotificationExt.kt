/*
 * Wraps Android notification, sound and vibration services in Context extensions that check the
 * API level and return early when a system service is missing. Channels are set up with
 * createNotificationChannel. dispatchNotification then runs isDispatchAllowed, posts the
 * notification, and vibrates or plays a sound itself only when the push channel doesn't.
 * playSoundEffect keeps one SoundPool in file-level state. The remaining helpers resolve resources
 * by name, build big-text or big-picture styles from NotificationMeta, and tint drawables and
 * bitmaps.
 */
package org.jallavex.peaky.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.net.toUri
import org.jallavex.peaky.notification.enums.BigStyleType
import org.jallavex.peaky.notification.model.NotificationMeta

/**
 * Timeouts passed to loadBitmapBlocking for the big picture and the large icon; the icon is also
 * requested at LARGE_ICON_SIZE_DP.
 */
const val PICTURE_TIMEOUT_MILLIS = 10000
const val ICON_TIMEOUT_MILLIS = 10000
const val LARGE_ICON_SIZE_DP = 36

/**
 * Each lookup is null when the service is unavailable, so callers use ?. or return early.
 */
val Context.notificationManager: NotificationManager?
    get() = ContextCompat.getSystemService(this, NotificationManager::class.java)

val Context.audioManager: AudioManager?
    get() = ContextCompat.getSystemService(this, AudioManager::class.java)

val Context.vibrator: Vibrator? get() = ContextCompat.getSystemService(this, Vibrator::class.java)

fun Context.createNotificationChannel(
    channelId: String,
    channelName: CharSequence,
    importance: Int,
    sound: Uri? = null,
    vibrationPattern: LongArray? = null
) {
    // Channels exist only from API 26 (O); on older versions this call does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

    val notificationManager = this.notificationManager ?: return

    val notificationChannel =
        NotificationChannel(channelId, channelName, importance).apply {
            if (sound != null) {
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                setSound(sound, audioAttributes)
            } else {
                // A null sound makes the channel silent instead of giving it the default sound.
                setSound(null, null)
            }
            if (vibrationPattern != null) {
                enableVibration(true)
                setVibrationPattern(vibrationPattern)
            } else {
                enableVibration(false)
            }
        }

    // If a channel with this id already exists, its sound and vibration stay as first registered.
    notificationManager.createNotificationChannel(notificationChannel)
}

fun Context.deleteChannel(predicate: ((NotificationChannel) -> Boolean)) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val notificationManager = this.notificationManager ?: return

    // Deletes every existing channel the predicate accepts, for example { it.id.startsWith("old_")
    // }.
    notificationManager.notificationChannels?.filter { predicate(it) }
        ?.forEach { channel ->
            notificationManager.deleteNotificationChannel(channel.id)
        }
}

fun Context.vibrate(pattern: LongArray) {
    // Repeat index -1 plays the pattern once: [0, 200, 100, 200] waits 0 ms, buzzes 200, pauses
    // 100, buzzes 200 and stops.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        @Suppress("MissingPermission")
        vibrator?.vibrate(VibrationEffect.createWaveform(pattern, -1))
    } else {
        @Suppress("DEPRECATION", "MissingPermission")
        vibrator?.vibrate(pattern, -1)
    }
}

/** The pool of the last sound effect, released when the next one starts. */
private var lastSoundPool: SoundPool? = null

fun Context.playSoundEffect(@RawRes soundRes: Int) {
    lastSoundPool?.release()
    // Loading is asynchronous, so playback waits for the load-complete listener.
    val soundPool = SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0).apply {
        load(this@playSoundEffect, soundRes, 1)
    }
    lastSoundPool = soundPool
    soundPool.setOnLoadCompleteListener { sp, sampleId, _ ->
        val am = audioManager

        var volume = 1f
        if (am != null) {
            val curVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
            val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
            // Matches the notification stream's relative level: current 5 of max 15 gives 0.333 on
            // both sides. Without an AudioManager, the sound plays at 1.
            volume = curVolume.toFloat() / maxVolume
        }

        sp.play(sampleId, volume, volume, 1, 0, 1f)
    }
}

fun Context.isDispatchAllowed(notification: Notification): Boolean {
    val notificationManagerCompat = NotificationManagerCompat.from(this)

    // Returns false when notifications are disabled for the app, when the channel's group is
    // blocked (API 28+), or when the channel's importance is NONE (API 26+).
    if (!notificationManagerCompat.areNotificationsEnabled()) return false

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val groupId = notificationManager?.getNotificationChannel(notification.channelId)?.group
        val notificationGroupChannel =
            groupId?.let { notificationManager?.getNotificationChannelGroup(it) }

        if (notificationGroupChannel?.isBlocked == true) return false
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationChannel =
            notificationManager?.getNotificationChannel(notification.channelId)

        // A channel that isn't found gives a null importance, which counts as allowed.
        if (notificationChannel?.importance == NotificationManager.IMPORTANCE_NONE) return false
    }

    return true
}

fun Context.dispatchNotification(
    id: Int,
    notification: Notification,
    @RawRes soundRes: Int?,
    vibration: LongArray?
) {
    // Sound and vibration are read from the push channel, not from the notification's own channel.
    // Below API 26 both flags are false, so the fallbacks below depend only on their other
    // conditions.
    val notificationChannel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        notificationManager?.getNotificationChannel(org.jallavex.peaky.notification.NotificationChannel.PUSHCHANNEL.channelId)
    else null

    val hasNotificationSound =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel?.sound != null

    val hasNotificationVibration =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel?.shouldVibrate() ?: false

    if (!isDispatchAllowed(notification)) return

    notificationManager?.notify(
        id, notification
    )

    // Vibrate and play the sound here only when the push channel doesn't already do it
    if (!hasNotificationVibration && vibration?.isNotEmpty() == true) {
        vibrate(vibration)
    }

    // The sound plays only in normal ringer mode, so silent and vibrate modes skip it.
    if (soundRes != null && audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL && !hasNotificationSound) {
        SoundBox.playSoundEffect(this, soundRes)
    }
}

fun Context.getResUri(resName: String?, resType: String): Uri? = try {
    if (resName != null) {
        val resId = resources.getIdentifier(resName, resType, packageName)
        if (resId > 0) {
            "android.resource://$packageName/$resId".toUri()
        } else null
    } else null
} catch (e: Exception) {
    null
}

/**
 * Unlike getResUri, a name with no match returns 0 rather than null.
 */
fun Context.getRawResId(resName: String?): Int? = try {
    if (resName != null) {
        resources.getIdentifier(resName, "raw", packageName)
    } else null
} catch (e: Exception) {
    null
}

fun Context.getRawUri(resName: String?): Uri? = getResUri(resName, "raw")


fun NotificationMeta.getNotificationStyle(context: Context): NotificationCompat.Style? {
    return bigStyle?.let { bigStyle ->
        when (bigStyle.type) {
            BigStyleType.BIG_TEXT -> {
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title?.text)
                    .bigText(text?.text)
            }

            BigStyleType.BIG_PICTURE -> {
                // The icon is requested at a fixed size, while the picture uses null for its size;
                // each load has its own timeout.
                val iconBitmap =
                    context.loadBitmapBlocking(
                        icon,
                        LARGE_ICON_SIZE_DP,
                        ICON_TIMEOUT_MILLIS
                    )
                val pictureBitmap =
                    context.loadBitmapBlocking(bigStyle.picture, null, PICTURE_TIMEOUT_MILLIS)

                NotificationCompat.BigPictureStyle()
                    .setBigContentTitle(title?.text)
                    .setSummaryText(text?.text)
                    .bigLargeIcon(iconBitmap)
                    .bigPicture(pictureBitmap)
            }

            null -> null
        }
    }
}

fun Drawable.toBitmap(): Bitmap =
    this.toBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)

fun Drawable.tint(@ColorInt color: Int) = DrawableCompat.wrap(this).apply {
    DrawableCompat.setTint(this, color)
}

fun Bitmap.tint(@ColorInt color: Int): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
        val canvas = android.graphics.Canvas(it)
        val paint = Paint().apply {
            // SRC_IN keeps each source pixel's alpha and replaces its color, so opaque pixels take
            // the tint and transparent ones stay transparent.
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(this, 0f, 0f, paint)
    }
