/*
 * Tests push handling. A message with a notification is shown on the push channel, and tapping it
 * opens the page the message names. A data-only message shows nothing, and each notification's
 * cancel intent removes only that notification. The NotificationManager comes from Robolectric's
 * application, so active notifications can be counted directly. Idling the main looper runs the
 * posted work before the assertions.
 */
package org.jallavex.dynamic

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.ui.activity.PageViewActivity
import org.jallavex.peaky.fcm.services.PeakyFcmService
import org.jallavex.peaky.notification.NotificationCancelReceiver
import org.jallavex.peaky.notification.NotificationChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!

    @Test
    fun pushIsShownOnThePushChannelAndItsTapOpensThePage() {
        val driver = AppDriver().launch()
        try {
            // Saves a token in DataRepository before the push is delivered.
            DataRepository.saveToken("09120000000", "demo-token")
            // go=components becomes the page that a tap opens. The !! fails the test if no
            // notification was shown.
            val shown = driver.push("New components", "Have a look", "go=components")!!
            assertEquals("New components", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertEquals("Have a look", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(NotificationChannel.PUSHCHANNEL.channelId, shown.channelId)
            // The channel must also be registered with the manager, not only named on the
            // notification.
            assertNotNull(manager.getNotificationChannel(shown.channelId))

            driver.tapNotification("New components")
            assertTrue(driver.activity is PageViewActivity)
            // The tap starts PageViewActivity with slug components in its intent.
            assertEquals("components", driver.activity.intent.getStringExtra("slug"))
            assertNotNull(driver.findText("Demo"))
        } finally {
            driver.close()
        }
    }

    @Test
    fun pushWithoutNotificationBlockShowsNothing() {
        // The message carries only data under mydata and has no notification block.
        val message = RemoteMessage.Builder("pals@fcm.googleapis.com").addData("mydata", """{"type":"go","data":"components"}""").build()
        // The service is created and handed the message directly, without launching the app.
        Robolectric.buildService(PeakyFcmService::class.java).create().get().onMessageReceived(message)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, manager.activeNotifications.size)
    }

    @Test
    fun eachNotificationsCancelIntentCancelsThatNotification() {
        val context = RuntimeEnvironment.getApplication()
        listOf(1, 2).forEach {
            // Posts two notifications on the push channel, with ids 1 and 2.
            manager.notify(it, NotificationCompat.Builder(context, NotificationChannel.PUSHCHANNEL.channelId).setSmallIcon(android.R.drawable.star_on).build())
        }
        val cancelFirst = NotificationCancelReceiver.getPendingIntent(context, 1)
        // The intent for id 2 is made too, to check that the two do not collapse into one
        // PendingIntent. PendingIntents with equal intents and request codes do collapse.
        NotificationCancelReceiver.getPendingIntent(context, 2)

        cancelFirst.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(2), manager.activeNotifications.map { it.id })
    }
}
