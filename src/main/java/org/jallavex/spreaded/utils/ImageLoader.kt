/*
 * Wraps one Glide request manager, created on first use from JallavexCore.application, to load
 * images into views or bitmap targets and to clear them. Because it is tied to the application
 * context, requests are not tied to an activity's lifecycle.
 */
package org.jallavex.spreaded.utils

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object ImageLoader {

    private val glide: RequestManager by lazy {
        Glide.with(JallavexCore.application)
    }

    fun loadImage(resId: Int, imageView: ImageView) {
        // Resource images skip both the memory and the disk cache, so each call decodes them
        // again.
        glide.load(resId).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    fun loadImageByModel(model: Any, imageView: ImageView) {
        glide.load(model).into(imageView)
    }

    fun loadImage(uri: Uri, imageView: ImageView) {
        glide.load(uri).into(imageView)
    }

    fun loadImage(path: String?, imageView: ImageView) = glide
        .load(path)
        .into(imageView)

    /**
     * Returns an unstarted request builder, and the listener fires only after the caller starts
     * it, for example with into or submit.
     */
    fun loadImageAsBitmap(path: String?, listener: RequestListener<Bitmap>) =
        glide.asBitmap().addListener(listener).load(path)

    fun loadImageAsBitmapByModel(model: Any, target: Target<Bitmap>) =
        glide.asBitmap().load(model).into(target)

    fun cancel(imageView: ImageView) = glide.clear(imageView)

}
