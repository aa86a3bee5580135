/*
 * An OkHttp interceptor base that lets subclasses add extra parameters and headers to outgoing
 * requests. intercept first asks shouldIntercept, and requests it declines pass through unchanged.
 * Otherwise it collects headers and parameters from addHeaders and addParameters. It then puts the
 * parameters in the query string for GET, or merges them into a JSON, multipart or url-encoded
 * body for other methods. When loggable is set, the form body and the response text are written to
 * the log, and the response body is rebuilt so callers can still read it.
 */
package org.jallavex.spreaded.net

import android.util.Log
import java.io.IOException
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

abstract class OkHttpRequestInterceptor(val loggable: Boolean = false) : Interceptor {
    enum class RequestMethod {
        GET, POST, DELETE, PUT
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Any method other than GET, POST or DELETE, such as PATCH or HEAD, is reported to
        // subclasses as PUT.
        val method = when (chain.request().method()) {
            "GET" -> RequestMethod.GET
            "POST" -> RequestMethod.POST
            "DELETE" -> RequestMethod.DELETE
            else -> RequestMethod.PUT
        }
        val initialUrl = chain.request().url().toString()
        if (!shouldIntercept(chain, method, initialUrl)) {
            return chain.proceed(chain.request())
        }
        val params = HashMap<String, String>()
        val headers = HashMap<String, String>()
        val requestUrl = chain.request().url().toString()
        addParameters(chain, params, requestUrl)
        addHeaders(chain, headers, requestUrl)
        val builder = chain.request().newBuilder()
        // addHeader appends, so a header already on the request with the same name is kept and the
        // new value is sent alongside it.
        for (key in headers.keys) {
            headers[key]?.let { builder.addHeader(key, it) }
        }
        if (method == RequestMethod.GET) {
            val urlBuilder = chain.request().url().newBuilder()
            for (key in params.keys) {
                // Query parameters are appended too, so a key already present in the URL ends up
                // twice.
                urlBuilder.addQueryParameter(key, params[key])
            }
            urlBuilder.build().let {
                builder.url(it)
            }
        } else {
            // Non-GET requests must carry a body with a content type, since these !! assertions
            // throw otherwise.
            var newBody = chain.request().body()!!
            val subtype = newBody.contentType()!!.subtype()
            if (subtype!!.contains("json")) {
                val dataString = bodyToString(newBody)
                try {
                    val json = JSONObject(dataString)
                    for (key in params.keys) {
                        params[key]?.let { json.put(key, it) }
                    }
                    newBody = RequestBody.create(newBody.contentType(), json.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (subtype.contains("form")) {
                if (newBody is MultipartBody)  {
                    // The multipart type is reused and the existing parts are copied first, so the
                    // parameters follow them as plain form-data parts.
                    val builder = MultipartBody.Builder().setType(newBody.type())
                    for (part in newBody.parts()) {
                        builder.addPart(part)
                    }
                    for (key in params.keys) {
                        params[key]?.let { builder.addPart(MultipartBody.Part.createFormData(key, it)) }
                    }
                    newBody = builder.build()
                } else {
                    val builder = FormBody.Builder()
                    for (key in params.keys) {
                        params[key]?.let { builder.add(key, it) }
                    }
                    val builtForm: RequestBody = builder.build()
                    var formText = bodyToString(newBody)
                    // Encoded pairs are joined with &. For example, an existing body a=1 plus
                    // params {k: v} gives a=1&k=v, and an empty body gives just k=v.
                    formText = formText + if (formText.isNotEmpty()) "&" else ""
                    formText += bodyToString(builtForm)
                    if (loggable) Log.d("OkHttpInterceptor", "requestBody: $formText")
                    newBody = RequestBody.create(newBody.contentType(), formText)
                }
            }
            // Bodies whose subtype mentions neither json nor form reach this point unchanged.
            newBody?.let { builder.method(chain.request().method(), it) }
        }
        val newRequest = builder.build()
        interceptDone(newRequest)
        var response = chain.proceed(newRequest)
        if (loggable) {
            response.body()?.let { responseBody ->
                val contentType = responseBody.contentType()
                // string() consumes the body stream, so a new body with the same content type is
                // built from the text for callers further down.
                val byteString = responseBody.string()
                Log.d("OkHttpInterceptor", "response: $byteString")
                val body = ResponseBody.create(contentType, byteString)
                response = response.newBuilder().body(body).build()
            }
        }
        return response
    }
    protected abstract fun shouldIntercept(chain: Interceptor.Chain, method: RequestMethod, url: String): Boolean
    protected abstract fun addParameters(chain: Interceptor.Chain, to: HashMap<String, String>, url: String)
    /**
     * Defaults to adding no headers.
     */
    protected open fun addHeaders(chain: Interceptor.Chain, to: HashMap<String, String>, url: String) {}
    protected fun interceptDone(newRequest: Request) {}
    /**
     * Writes the body into an okio buffer and reads it back as UTF-8; a null body yields an empty
     * string.
     */
    private fun bodyToString(request: RequestBody?): String {
        return try {
            val buffer = Buffer()
            if (request != null) {
                request.writeTo(buffer)
            } else {
                return ""
            }
            buffer.readUtf8()
        } catch (e: IOException) {
            "did not work"
        }
    }
}
