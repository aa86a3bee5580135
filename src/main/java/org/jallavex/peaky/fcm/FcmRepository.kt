package org.jallavex.peaky.fcm

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jallavex.peaky.PeakyPrefs
import org.jallavex.peaky.fcm.topic.TopicTranslator
import org.jallavex.peaky.helper.PeakyCallback
import org.jallavex.peaky.network.GoogleApiDispatcher
import org.jallavex.peaky.network.PeakyResource

/**
 * This class simplifies the interaction with Firebase messaging.
 *
 * Topic operations (subscribe, unsubscribe) are handled by this class. The translations from
 * topic-format to FCM format is managed by [TopicTranslator].
 *
 * @param prefs preferences used to store the FCM token.
 * @param serverKey FCM server key to be used in requests.
 */
class FcmRepository(
    private val prefs: PeakyPrefs,
    private val serverKey: String
) {
    // region fields

    /**
     * Internal cache for subscribed topics.
     */
    private var topicsCache: ConcurrentHashMap<String, String>? = null

    /**
     * Translator that translates FCM-format topics to topic-format and vise versa.
     */
    private val topicTranslator = TopicTranslator()
    // endregion

    // region methods
    private fun isTopicsCacheValid(): Boolean {
        return topicsCache != null
    }

    /** Hands an exception thrown inside a topic change to the callback as a failure. */
    private fun failureHandler(callback: PeakyCallback<*>?) =
        CoroutineExceptionHandler { _, e -> callback?.onFailure(e as? Exception ?: Exception(e)) }

    /**
     * Set and save token in the preferences.
     */
    fun setToken(token: String) {
        prefs.fcmToken = token
    }

    /**
     * Get registration token for this device.
     */
    suspend fun getToken(): PeakyResource<String> {
        // A stored token is returned without asking Firebase again. A token fetched from Firebase
        // here is not written back to prefs, so later calls keep fetching it until setToken is
        // called.
        return prefs.fcmToken?.let {
            PeakyResource.Success(it)
        } ?: run {
            try {
                // Tasks.await blocks the calling thread, so this must not run on the main thread.
                // Any exception from the task, including an interrupt, becomes a Failure instead
                // of being thrown.
                val token = Tasks.await(FirebaseMessaging.getInstance().token)
                PeakyResource.Success(token)
            } catch (e: Exception) {
                PeakyResource.Failure(e)
            }
        }
    }
    // endregion

    // region methods - getTopics
    /**
     * Get all subscribed topics for this device.
     */
    suspend fun getTopics(): PeakyResource<Map<String, String>> {
        // 1. Get the topics from Google.
        val tokenResource = getToken()
        if (tokenResource is PeakyResource.Failure) {
            return PeakyResource.Failure(tokenResource.exception)
        }
        // The Failure case has already returned, so the empty-string branch only satisfies the
        // compiler.
        val token = if (tokenResource is PeakyResource.Success) tokenResource.data
        else ""
        return GoogleApiDispatcher.dispatch {
            val response = it.getTopics(
                serverKey = "key=$serverKey",
                fcmToken = token
            )
            // A missing topics field counts as no subscriptions, not as an error.
            val topics = response.getTopics() ?: listOf()
            // 2. Translate the topics to our format.
            val translatedTopics = topicTranslator.fromFcmTopics(topics)

            // 3. Update the cache on demand.
            if (!isTopicsCacheValid()) {
                // The cache becomes non-null only here. Until getTopics succeeds once, the
                // subscribe and unsubscribe helpers write to nothing, because their cache updates
                // use a safe call.
                topicsCache = ConcurrentHashMap()
            }
            // The cache is cleared and refilled rather than replaced, so it mirrors exactly the
            // server list from this fetch.
            topicsCache?.clear()
            topicsCache?.putAll(translatedTopics)

            return@dispatch translatedTopics
        }
    }
    // endregion

    // region method - subscribeToTopic
    /**
     * Subscribe the device to the given topic.
     * THIS METHOD BLOCK THE THREADS! Use coroutines.
     *
     * @param key topic name
     * @param value topic value
     */
    private suspend fun subscribeToTopicInternal(key: String, value: String) {
        // 1. Translate the topic to FCM format
        val fcmTopic = topicTranslator.toFcmTopic(Pair(key, value))
        // 2. Subscribe the using FCM
        val task = FirebaseMessaging.getInstance().subscribeToTopic(fcmTopic)
        Tasks.await(task)
        // 3. Store/update the topic in cache
        topicsCache?.put(
            key,
            value
        )
    }

    /**
     * Subscribe the device to multiple topics and returns the handled topics.
     * This method will first unsubscribe from topics with same subject/key but differing data and
     * then tries to subscribe. If a previously subscribed topic is resubscribed then no action
     * will happen on the topic.
     */
    fun subscribeToTopics(
        topics: Map<String, String>,
        callback: PeakyCallback<Map<String, String>>?
    ) {
        Dispatchers.IO.let {
            CoroutineScope(it).launch(failureHandler(callback)) {
                // 1. Reuse, get or handle error from getTopics()
                val savedTopics = topicsCache ?: run {
                    when (val currentTopicsResource = getTopics()) {
                        is PeakyResource.Success -> {
                            currentTopicsResource.data
                        }
                        is PeakyResource.Failure -> {
                            // Unlike the final result, this callback runs on the IO thread, not on
                            // Main.
                            callback?.onFailure(currentTopicsResource.exception)
                            return@launch
                        }
                    }
                }

                // 2. Find topics to unsubscribe from
                val topicsToUnsubscribe = LinkedHashMap<String, String>()
                // A key is unsubscribed only when the request names it with a different value.
                // Saved keys missing from the request are kept, so this call never drops topics
                // the caller did not mention.
                savedTopics.forEach { subscribedTopic ->
                    if (topics.containsKey(subscribedTopic.key) &&
                        topics[subscribedTopic.key] != subscribedTopic.value
                    ) {
                        topicsToUnsubscribe[subscribedTopic.key] = subscribedTopic.value
                    }
                }
                // 3. Find topics to subscribe too
                val topicsToSubscribe = LinkedHashMap<String, String>()
                topics.forEach { topic ->
                    // Only topics that is either not subscribed yet or differ from the subscribed
                    val isAlreadySubscribed = savedTopics.containsKey(topic.key) &&
                        (savedTopics[topic.key] == topic.value)
                    if (!isAlreadySubscribed) {
                        topicsToSubscribe[topic.key] = topic.value
                    }
                }
                // 4. Unsubscribe from unwanted topics
                topicsToUnsubscribe.forEach { topic ->
                    async {
                        // Unsubscribes finish before any subscribe begins. A key whose value
                        // changed is removed from the cache here and then written back with its
                        // new value by the subscribe step.
                        unsubscribeFromTopicInternal(
                            key = topic.key,
                            value = topic.value
                        )
                    }.await()
                }
                // 5. and subscribe to wanted.
                val subscribedTopics = LinkedHashMap<String, String>()
                topicsToSubscribe.forEach { topic ->
                    async {
                        // Each call is awaited before the next starts, so subscriptions run one at
                        // a time in map order. A subscription that throws ends the whole launch
                        // and reaches the callback as a failure through the launch's handler.
                        subscribeToTopicInternal(
                            key = topic.key,
                            value = topic.value
                        )
                    }.await()
                    subscribedTopics[topic.key] = topic.value
                }

                // 6. Return to main thread to notify about the subscription.
                withContext(Dispatchers.Main) {
                    // 7. If any topic was to be subscribed then any success is a success.
                    // 8. If no topic was to be subscribed then it is a success too.
                    if (topicsToSubscribe.isNotEmpty() && subscribedTopics.isEmpty()) {
                        callback?.onFailure(IllegalStateException("No topic was subscribed!"))
                    } else {
                        callback?.onSuccess(subscribedTopics)
                    }
                }
            }
        }
    }
    // endregion

    // region method - unsubscribeFromTopic
    /**
     * Unsubscribe the device from the given topic.
     * THIS METHOD BLOCK THE THREADS! Use coroutines.
     *
     * @param key topic name
     * @param value topic value
     */
    private suspend fun unsubscribeFromTopicInternal(key: String, value: String) {
        // 1. Translate the topic to FCM format
        val fcmTopic = topicTranslator.toFcmTopic(Pair(key, value))
        // 2. Unsubscribe the using FCM
        val task = FirebaseMessaging.getInstance().unsubscribeFromTopic(fcmTopic)
        Tasks.await(task)
        // 3. Remove the topic from cache
        topicsCache?.remove(key)
    }

    /**
     * Unsubscribe the device from the given topic keys and return the handled topics.
     */
    fun unsubscribeFromTopics(
        keys: List<String>,
        callback: PeakyCallback<Map<String, String>>?
    ) {
        Dispatchers.IO.let {
            CoroutineScope(it).launch(failureHandler(callback)) {
                // 1. Reuse, get or handle error from getTopics()
                val savedTopics = topicsCache ?: run {
                    when (val currentTopicsResource = getTopics()) {
                        is PeakyResource.Success -> {
                            currentTopicsResource.data
                        }
                        is PeakyResource.Failure -> {
                            callback?.onFailure(currentTopicsResource.exception)
                            return@launch
                        }
                    }
                }
                // 2. Find wanted topics to unsubscribe
                val topicsToUnsubscribe = LinkedHashMap<String, String>()
                savedTopics.forEach { savedTopic ->
                    if (keys.contains(savedTopic.key)) {
                        topicsToUnsubscribe[savedTopic.key] = savedTopic.value
                    }
                }
                // 3. Unsubscribe from unwanted topics
                val unsubscribedTopics = LinkedHashMap<String, String>()
                topicsToUnsubscribe.forEach { topic ->
                    async {
                        unsubscribeFromTopicInternal(
                            key = topic.key,
                            value = topic.value
                        )
                    }.await()
                    // A topic is recorded only after its unsubscribe task completes. A thrown
                    // exception skips this line and ends the coroutine with a failure callback.
                    unsubscribedTopics[topic.key] = topic.value
                }
                // 4. Return to main thread to notify about the subscription.
                withContext(Dispatchers.Main) {
                    // 5. If any topic was to be unsubscribed then any success is a success.
                    // 6. If no topic was to be unsubscribed then it is a success too.
                    if (topicsToUnsubscribe.isNotEmpty() && unsubscribedTopics.isEmpty()) {
                        callback?.onFailure(IllegalStateException("No topic was unsubscribed!"))
                    } else {
                        callback?.onSuccess(unsubscribedTopics)
                    }
                }
            }
        }
    }
    // endregion

    // region method - unsubscribeFromAllTopics
    /**
     * Unsubscribe the device from all topics.
     */
    fun unsubscribeFromAllTopics(callback: PeakyCallback<Int>?) {
        Dispatchers.IO.let {
            CoroutineScope(it).launch {
                // 1. Get all topics directly from google and ignore the cache.
                // 2. Handle any error from getToken()
                val tokenResource = getToken()
                if (tokenResource is PeakyResource.Failure) {
                    // The token error is passed on as the cause of a generic exception.
                    callback?.onFailure(IllegalStateException("Failed to get token", tokenResource.exception))
                    return@launch
                }
                val token = if (tokenResource is PeakyResource.Success) tokenResource.data
                else ""
                // 3. Fetch the subscribed topics using the API
                val topicsResult =
                    GoogleApiDispatcher.dispatch {
                        val response = it.getTopics(
                            serverKey = "key=$serverKey",
                            fcmToken = token
                        )
                        // These topics stay in FCM format and are passed straight to Firebase
                        // without going through the translator.
                        return@dispatch response.getTopics() ?: listOf()
                    }
                when (topicsResult) {
                    is PeakyResource.Failure -> {
                        callback?.onFailure(topicsResult.exception)
                        return@launch
                    }
                    is PeakyResource.Success -> {
                        // 4. Clear the cache
                        topicsCache = null
                        // 5. Proceed with the unsubscription
                        var unsubscribedTopicSize = 0
                        topicsResult.data.forEach { topic ->
                            val isUnsubscribed =
                                async {
                                    // Each failure is caught and counted as not unsubscribed, so
                                    // one bad topic does not stop the rest of the loop.
                                    try {
                                        Tasks.await(
                                            FirebaseMessaging.getInstance()
                                                .unsubscribeFromTopic(topic)
                                        )
                                        return@async true
                                    } catch (e: Exception) {
                                        return@async false
                                    }
                                }.await()
                            if (isUnsubscribed) {
                                unsubscribedTopicSize += 1
                            }
                        }
                        // 6. Run the callback with result
                        if (unsubscribedTopicSize == topicsResult.data.size) {
                            // Unlike subscribeToTopics and unsubscribeFromTopics, this callback is
                            // not switched to Dispatchers.Main and runs on an IO thread.
                            callback?.onSuccess(unsubscribedTopicSize)
                        } else {
                            callback?.onFailure(
                                IllegalStateException(
                                    "Only $unsubscribedTopicSize of " +
                                        "${topicsResult.data.size} topics was unsubscribed."
                                )
                            )
                        }
                    }
                }
            }
        }
    }
    // endregion
}
