/*
 * Runs OkHttpRequestInterceptor against a JDK HttpServer on the loopback address and checks what
 * actually arrives. Parameters go into the query of a GET, are merged into a JSON body, are
 * appended to a form body or are added as a multipart part. Headers are added too, and nothing is
 * added for URLs the subclass declines. The server saves each request into received and answers
 * pong. call sends one request and returns the reply text, so each assertion reads the request
 * sent just before it.
 */
package org.jallavex.spreaded.net

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OkHttpRequestInterceptorTest {
    private class Received(val method: String, val query: String?, val token: String?, val contentType: String?, val body: String)

    private var received: Received? = null
    /**
     * Port 0 lets the system pick a free port, which is read back later from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            received = Received(exchange.requestMethod, exchange.requestURI.rawQuery, exchange.requestHeaders.getFirst("Token"),
                exchange.requestHeaders.getFirst("Content-Type"), exchange.requestBody.readBytes().decodeToString())
            // The reply length is sent up front with the headers, so the body is sent with a fixed
            // length of 4 bytes.
            val reply = "pong".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }

    /**
     * The interceptor adds lang=fa and a Token header of t1 to every request whose URL does not
     * contain plain.
     */
    private val client = OkHttpClient.Builder().addInterceptor(object : OkHttpRequestInterceptor(loggable = true) {
        override fun shouldIntercept(chain: Interceptor.Chain, method: RequestMethod, url: String) = !url.contains("plain")
        override fun addParameters(chain: Interceptor.Chain, to: HashMap<String, String>, url: String) { to["lang"] = "fa" }
        override fun addHeaders(chain: Interceptor.Chain, to: HashMap<String, String>, url: String) { to["Token"] = "t1" }
    }).build()

    @After
    fun stop() = server.stop(0)

    private fun call(path: String, body: RequestBody? = null, method: String = "POST"): String {
        val request = Request.Builder().url("http://127.0.0.1:${server.address.port}/$path")
        // Without a body the builder keeps its default GET. With a body, the given method is used,
        // POST unless one is passed.
        if (body != null) request.method(method, body)
        // use closes the response once its body has been read.
        return client.newCall(request.build()).execute().use { it.body()!!.string() }
    }

    @Test
    fun getCarriesTheParametersInItsQueryAndTheHeadersUnlessDeclined() {
        assertEquals("pong", call("page?slug=home"))
        // The added parameter goes after the existing query, which stays intact.
        assertEquals("slug=home&lang=fa", received!!.query)
        assertEquals("t1", received!!.token)

        call("plain?slug=home")
        assertEquals("slug=home", received!!.query)
        // A declined URL gets neither the parameter nor the header.
        assertNull(received!!.token)
    }

    @Test
    fun jsonBodiesGetTheParametersMergedAndKeepTheirMethod() {
        // This media type carries a charset, and the body is still read as JSON and merged with
        // lang.
        call("api", RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), """{"slug":"home"}"""))

        val json = JSONObject(received!!.body)
        assertEquals("POST", received!!.method)
        assertEquals("home", json.getString("slug"))
        assertEquals("fa", json.getString("lang"))

        // A bare JSON media type with PUT must also be merged, and the method must survive the
        // rebuilt body.
        call("api", RequestBody.create(MediaType.parse("application/json"), """{"slug":"home"}"""), "PUT")
        assertEquals("PUT", received!!.method)
        assertEquals("fa", JSONObject(received!!.body).getString("lang"))
    }

    @Test
    fun formBodiesGetTheParametersAppended() {
        call("form", FormBody.Builder().add("slug", "home").build())
        // The new pair is appended to the form body in the same url-encoded form syntax.
        assertEquals("slug=home&lang=fa", received!!.body)

        call("upload", MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("image", "a.png",
            RequestBody.create(MediaType.parse("image/png"), "png")).build())
        assertTrue(received!!.contentType!!.startsWith("multipart/form-data"))
        assertTrue(received!!.body.contains("name=\"image\"; filename=\"a.png\""))
        // The parameter arrives as its own form-data part. fa is two bytes, hence Content-Length:
        // 2.
        assertTrue(received!!.body.contains("name=\"lang\"\r\nContent-Length: 2\r\n\r\nfa"))
    }

    @Test
    fun anUploadedFileIsSentWithItsType() {
        val file = File.createTempFile("photo", ".png").apply { writeText("png") }
        call("upload", MultipartBody.Builder().setType(MultipartBody.FORM).addPart(file.toMultipartFile("image")).build())
        // toMultipartFile names the part image and keeps the file name. It is expected to give the
        // part the type image/png for a .png file.
        assertTrue(received!!.body.contains("filename=\"${file.name}\"\r\nContent-Type: image/png\r\n"))
    }
}
