/*
 * Plays one raw sound resource at a time through a single-stream SoundPool set up for notification
 * sounds. Each call frees the sample from the previous call, installs a new load listener, then
 * starts the load. The listener plays the sample once it is ready. soundId carries the last
 * sample's id between calls.
 */
package org.jallavex.peaky.helper

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import androidx.annotation.RawRes

object SoundBox {
    private val soundPool =
        SoundPool.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setMaxStreams(1)
            .build()

    private var soundId: Int? = null

    fun playSoundEffect(context: Context, @RawRes soundRes: Int) {
        soundId?.let(soundPool::unload)
        // The listener is set before load() so it is in place when loading completes, and each
        // call replaces the previous listener.
        soundPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            soundId = sampleId
            val audioManager = context.audioManager

            // Converting to float first avoids integer division: a level of 5 out of 7 gives about
            // 0.714, not 0. Without an AudioManager the volume is 1.0.
            val volume =
                audioManager?.run {
                    getStreamVolume(AudioManager.STREAM_NOTIFICATION).toFloat() /
                        getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
                } ?: 1.0f
            // Plays at priority 1 with loop 0 (once) and rate 1.0 (normal speed).
            soundPool.play(
                sampleId,
                volume,
                volume,
                1,
                0,
                1.0f
            )
        }
        try {
            soundPool.load(context, soundRes, 1)
        } catch (ignored: Exception) {
            // load failures are ignored
        }
    }
}
