/*
 * Bridges Retrofit calls and multipart uploads to LiveData and request bodies. Each mapToLiveData
 * variant enqueues the call and returns a LiveData that receives one value when the call
 * completes. The older variant wraps the body or error in this package's Result, and the newer one
 * uses kotlin.Result. The multipart helpers build request parts from a map of fields and from a
 * file.
 */
@file:JvmName("NetExtensionsKt")

package org.jallavex.spreaded.net

import android.util.Log
import android.webkit.MimeTypeMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Posts the body with a null error for any HTTP response. Because Retrofit's body() is null for
 * unsuccessful responses, an error status arrives as a null body with no error. Assigning value
 * directly relies on the callback running on the main thread, which is Retrofit's default on
 * Android.
 */
@Deprecated("use mapToLiveData2")
fun <T> Call<T>.mapToLiveData(debug: Boolean = false): LiveData<Result<T>> {
    val liveCall = MutableLiveData<Result<T>>()
    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            if (debug) {
                Log.e("NetExtensions", "onFailure: ${call.request().url()}", t)
            }
            liveCall.value = Result<T>(null, t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (debug) {
                Log.d(
                    "NetExtensions",
                    "onResponse: ${call.request().url()}, BODY: ${response.body()}"
                )
            }
            liveCall.value = Result<T>(response.body(), null)
        }
    })
    return liveCall
}

fun <T> Call<T>.mapToLiveData2(debug: Boolean = false): LiveData<kotlin.Result<T>> {
    val liveData = MutableLiveData<kotlin.Result<T>>()
    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            if (debug) {
                t.printStackTrace()
                Log.e("NetExtensions", "onFailure: ${call.request().url()}", t)
            }
            liveData.value = kotlin.Result.failure(t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (debug) {
                Log.d(
                    "NetExtensions",
                    "onResponse: ${call.request().url()}, BODY: ${response.body()}"
                )
            }
            val value = response.body()
            // Success needs a non-null body, so an unsuccessful status or an empty 204 reply
            // becomes an IllegalStateException failure.
            if (value == null) {
                liveData.value = kotlin.Result.failure(IllegalStateException("Null body"))
            } else {
                liveData.value = kotlin.Result.success(value)
            }
        }
    })
    return liveData
}

fun Map<String, Any?>.toMultipartHashMap(): Map<String, RequestBody> {
    val map = LinkedHashMap<String, RequestBody>(size)
    forEach {
        // Nulls become empty strings and other non-String values use toString, so 3 is sent as
        // "3". The LinkedHashMap keeps the caller's key order.
        map[it.key] =
            if (it.value is String)
                RequestBody.create(MultipartBody.FORM, it.value as String)
            else RequestBody.create(MultipartBody.FORM, ((it.value ?: ""). toString()))
    }
    return map
}

fun File.toMultipartFile(key: String): MultipartBody.Part {
    // The media type is looked up from the file's extension; an unknown one sends none.
    val body = RequestBody.create(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.let { MediaType.parse(it) }, this)
    return try {
        // The file name is URL-encoded, so "my file.jpg" is sent as "my+file.jpg".
        MultipartBody.Part.createFormData(key, URLEncoder.encode(name, "UTF-8"), body)
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        MultipartBody.Part.createFormData(key, name, body)
    }

}
