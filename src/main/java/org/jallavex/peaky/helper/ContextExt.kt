/*
 * Loads a bitmap from a URL with Glide and blocks until the load finishes. It returns null for a
 * null URL or any load failure instead of throwing.
 */
package org.jallavex.peaky.helper

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.jallavex.peaky.logE

private fun Context.loadBitmap(url: String?, sizeDp: Int? = null, timeout: Int? = null): Bitmap? {
    if (url == null) return null

    return try {
        val requestBuilder = Glide.with(this)
            .asBitmap()
            .load(url)
        // Timeout and size apply only when positive. A 48 dp size at density 2 requests a 96 by 96
        // pixel bitmap.
        if (timeout != null && timeout > 0) requestBuilder.timeout(timeout)
        (if (sizeDp != null && sizeDp > 0) requestBuilder.submit(
            sizeDp.toPixel().toInt(), sizeDp.toPixel().toInt()
        )
        else requestBuilder.submit()).get()
    } catch (e: Exception) {
        logE("Failed to load bitmap: $url", e)
        null
    }
}

fun Context.loadBitmapBlocking(
    url: String?, sizeDp: Int? = null, timeout: Int? = null
): Bitmap? = runBlocking {
    // Runs the blocking Glide wait on the IO dispatcher, while runBlocking still holds the calling
    // thread until the result is ready.
    withContext(Dispatchers.IO) {
        loadBitmap(url, sizeDp, timeout)
    }
}

fun Context.loadIcon(url: String?): Bitmap? = loadBitmapBlocking(url, LARGE_ICON_SIZE_DP, ICON_TIMEOUT_MILLIS)
