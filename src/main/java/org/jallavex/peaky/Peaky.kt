package org.jallavex.peaky

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import org.jallavex.peaky.fcm.FcmRepository
import org.jallavex.peaky.fcm.FcmTokenInterceptor
import org.jallavex.peaky.helper.PeakyCallback
import org.jallavex.peaky.helper.doApiCall
import org.jallavex.peaky.network.googleApiBaseUrl
import org.jallavex.peaky.notification.NotificationHandler
import org.jallavex.peaky.notification.RtlSupportNotificationHandler
import org.jallavex.peaky.notification.model.NotificationMeta

class Peaky(context: Context, serverKey: String) {

    /**
     * Only the application context is kept, so the instance can outlive any activity or service
     * that created it.
     */
    internal val context = context.applicationContext

    private val prefs = PeakyPrefs(context)

    /**
     * The repository shares the same prefs, so a token stored by onNewToken is visible to later
     * token and topic calls.
     */
    private val fcmRepo = FcmRepository(prefs, serverKey)

    /**
     * Register a [FcmTokenInterceptor] to receive updated Firebase FCM device [String] tokens as
     * they arrive through [onNewToken].
     * Replaces any previously set [FcmTokenInterceptor] instance from peaky.
     */
    @SuppressWarnings("unused")
    var fcmTokenInterceptor: FcmTokenInterceptor? = null

    /**
     * Custom [NotificationHandler] for Peaky.
     * Default value will be set to [RtlSupportNotificationHandler].
     */
    @SuppressWarnings("unused")
    var notificationHandler: NotificationHandler? = RtlSupportNotificationHandler()

    /**
     * The token is stored before the interceptor is told, so an interceptor that reads it back
     * through getToken sees the new value.
     */
    internal fun onNewToken(token: String) {
        fcmRepo.setToken(token)
        fcmTokenInterceptor?.onNewToken(token)
    }

    /**
     * Synchronously fetches the user FCM [String] device token and returns the result.
     */
    @SuppressWarnings("unused")
    suspend fun getToken() = fcmRepo.getToken()

    /**
     * Asynchronously fetches the user FCM [String] device token and calls [callback] with the result.
     */
    @SuppressWarnings("unused")
    fun getToken(callback: PeakyCallback<String>?) = callback?.doApiCall {
        // With a null callback nothing is fetched and the call returns null.
        fcmRepo.getToken()
    }

    /**
     * Synchronously fetches all topics registered on the device and returns the result.
     */
    @SuppressWarnings("unused")
    suspend fun getTopics() = fcmRepo.getTopics()

    /**
     * Asynchronously fetches topics registered on the device and calls [callback] with the result.
     */
    @SuppressWarnings("unused")
    fun getTopics(callback: PeakyCallback<Map<String, String>>) = callback.doApiCall {
        fcmRepo.getTopics()
    }

    /**
     * Asynchronously subscribes the user's FCM device token to all topics specified by the [Map]'s key-value pairs,
     * and calls [callback] with the result. The [Map]'s key stands for the topic's name.
     */
    @SuppressWarnings("unused")
    fun subscribeToTopics(topics: Map<String, String>, callback: PeakyCallback<Map<String, String>>?) {
        fcmRepo.subscribeToTopics(topics, callback)
    }

    /**
     * Asynchronously unsubscribes the user's FCM device token from all topics specified by [keys],
     * and calls [callback] with the result.
     */
    @SuppressWarnings("unused")
    fun unsubscribeFromTopics(keys: List<String>, callback: PeakyCallback<Map<String, String>>?) {
        fcmRepo.unsubscribeFromTopics(keys, callback)
    }

    /**
     * Asynchronously unsubscribes the user's FCM device token from all topics registered on the device,
     * and calls [callback] with the result.
     */
    @SuppressWarnings("unused")
    fun unsubscribeFromAllTopics(callback: PeakyCallback<Int>?) {
        fcmRepo.unsubscribeFromAllTopics(callback)
    }

    // Builds the notification and hands it to notificationHandler for dispatch, if any
    internal fun onNotificationReceived(context: Context, message: RemoteMessage) {

        // Metadata is parsed from the message data map alone, before and whatever the handler
        // chosen.
        val notificationMeta = NotificationMeta(message.data)

        // A null handler, or a handler that returns no builder, yields no notification and nothing
        // is dispatched.
        val notification = notificationHandler?.buildNotification(context, message, notificationMeta)?.build()

        // The handler is read again here, so one cleared between the two reads also dispatches
        // nothing.
        if (notification != null) {
            notificationHandler?.dispatchNotification(context, notificationMeta, notification)
        }

    }

    /**
     * Volatile lets a thread calling getInstance see an instance set by init on another thread.
     */
    companion object {

        /**
         * A singleton instance of [Peaky].
         */
        @Volatile
        private var instance: Peaky? = null

        /**
         * Retrieves the shared instance of [Peaky].
         * If [Peaky] wasn't initialized, an [IllegalStateException] exception is thrown.
         * @returns [Peaky] if success, or throws an [IllegalStateException] otherwise.
         */
        @SuppressWarnings("unused")
        @JvmStatic
        fun getInstance(): Peaky {
            // Fails fast rather than returning null, so callers never need a null check after init
            // has run.
            return instance ?: throw IllegalStateException("Peaky is not initialized, you need to call init() first.")
        }

        /**
         * Initialize [Peaky] with an application server key which is used by Firebase
         * to send FCM notifications via. Every call replaces the shared instance of [Peaky].
         */
        @JvmStatic
        fun init(context: Context, serverKey: String) {
            // No guard against repeated calls: each one builds a new repository and drops handlers
            // and interceptors set on the old instance.
            instance = Peaky(context.applicationContext, serverKey)
            // The instance-id base URL is read by name, so an app without the resource keeps
            // Google's.
            val urlId = context.resources.getIdentifier("peaky_google_api_url", "string", context.packageName)
            if (urlId != 0) googleApiBaseUrl = context.getString(urlId)
        }

    }

}
