/*
 * Turns key-value pairs into topic names of the form key%value and parses them back, checking each
 * half against a character pattern. Building throws FormatException on an invalid half, while
 * parsing returns null for names that do not fit or skips them.
 */
package org.jallavex.peaky.fcm.topic

import android.nfc.FormatException

internal class TopicTranslator {
    private val keyRegex: Regex = KEY_PATTERN.toRegex()
    private val valueRegex: Regex = VALUE_PATTERN.toRegex()
    private val topicRegex: Regex = FCM_TOPIC_PATTERN.toRegex()

    companion object {
        const val KEY_PATTERN = "[a-zA-Z0-9-_]+"
        const val VALUE_PATTERN = "[a-zA-Z0-9-_]+"
        // The capture groups are the key, the optional %value suffix and the value alone, and
        // fromFcmTopic relies on this order.
        const val FCM_TOPIC_PATTERN = "($KEY_PATTERN)(%($VALUE_PATTERN))?"
    }

    @Throws(FormatException::class)
    fun toFcmTopic(keyValue: Pair<String, String>): String {
        if (!keyRegex.matches(keyValue.first))
            throw FormatException("topic key format is not supported, ${keyValue.first} should follow this pattern: $KEY_PATTERN")
        if (!valueRegex.matches(keyValue.second))
            throw FormatException("topic value format is not supported, ${keyValue.second} should follow this pattern: $VALUE_PATTERN")

        return "${keyValue.first}%${keyValue.second}"
    }

    @Throws(FormatException::class)
    fun toFcmTopics(map: Map<String, String>) =
            map.map { toFcmTopic(it.key to it.value) }

    fun fromFcmTopic(fcmTopic: String): Pair<String, String>? {
        // For color%red the groups are color, %red and red. For a plain color the two optional
        // groups are empty and are filtered out, which leaves one entry and so gives null.
        val matches = topicRegex.matchEntire(fcmTopic)?.groupValues?.drop(1)?.filter { it.isNotEmpty() }

        return if (matches != null && matches.size > 1) matches.first() to matches.last() else null
    }

    fun fromFcmTopics(topics: List<String>) =
            topics.mapNotNull(::fromFcmTopic).associate { it }
}
