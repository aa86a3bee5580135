/*
 * Exercises Peaky's FCM topic handling against a StandInBackend serving the files under
 * stubs/site. It covers reading the topics of the device token and topic changes that fail. Each
 * backend test first feeds a token to PeakyFcmService through onNewToken, so Peaky has a token to
 * ask about, and stops the backend in finally. The last test checks TopicTranslator alone, which
 * joins a key and value with a percent sign into a topic name and splits it back.
 */
package org.jallavex.peaky

import android.nfc.FormatException
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.jallavex.backend.StandInBackend
import org.jallavex.dynamic.AppDriver
import org.jallavex.peaky.fcm.services.PeakyFcmService
import org.jallavex.peaky.fcm.topic.TopicTranslator
import org.jallavex.peaky.helper.PeakyCallback
import org.jallavex.peaky.network.PeakyResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeakyTopicsTest {
    @Test
    fun topicsOfTheDeviceTokenComeFromTheInstanceIdService() {
        val backend = StandInBackend(File("stubs/site"), AppDriver.hostPort()).start()
        try {
            // Building and creating the service and delivering a token has to happen before any
            // topic call.
            Robolectric.buildService(PeakyFcmService::class.java).create().get().onNewToken("stand-in-device-token")
            // The service also lists "news", a key without a value, which is not a topic of ours.
            assertEquals(PeakyResource.Success(mapOf("city" to "tehran", "lang" to "fa")), runBlocking { Peaky.getInstance().getTopics() })
        } finally {
            backend.stop()
        }
    }

    @Test
    fun aTopicChangeThatFailsReachesTheCallbackAsAFailure() {
        val backend = StandInBackend(File("stubs/site"), AppDriver.hostPort()).start()
        try {
            Robolectric.buildService(PeakyFcmService::class.java).create().get().onNewToken("stand-in-device-token")
            // The test waits on Outcome until one of the callbacks completes it.
            val subscribed = Outcome<Map<String, String>>()
            Peaky.getInstance().subscribeToTopics(mapOf("city" to "shiraz"), subscribed)
            val unsubscribed = Outcome<Map<String, String>>()
            Peaky.getInstance().unsubscribeFromTopics(listOf("lang"), unsubscribed)

            // Both changes are expected to end in onFailure. The 30-second wait bounds the test,
            // and a timeout would fail it with TimeoutException.
            assertTrue(subscribed.get(30, TimeUnit.SECONDS) is Exception)
            assertTrue(unsubscribed.get(30, TimeUnit.SECONDS) is Exception)
        } finally {
            backend.stop()
        }
    }

    /**
     * A CompletableFuture of Any?, so one get call returns whatever the callback passed, either
     * the result or the exception.
     */
    private class Outcome<T> : CompletableFuture<Any?>(), PeakyCallback<T> {
        override fun onSuccess(result: T?) { complete(result) }
        override fun onFailure(exception: Exception) { complete(exception) }
    }

    @Test
    fun topicNamesAreKeyPercentValue() {
        val translator = TopicTranslator()
        assertEquals("city%tehran", translator.toFcmTopic("city" to "tehran"))
        assertEquals("city" to "tehran", translator.fromFcmTopic("city%tehran"))
        // A value with a space cannot form a topic name, so toFcmTopic throws FormatException.
        // fromFcmTopic on a name without the separator returns null.
        assertThrows(FormatException::class.java) { translator.toFcmTopic("city" to "new york") }
        assertNull(translator.fromFcmTopic("new york"))
    }
}
