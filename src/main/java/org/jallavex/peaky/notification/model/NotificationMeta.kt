/*
 * Builds a notification description from a flat string map. Plain fields go through the helper
 * getters, while title, text, big style, the actions and vibration are JSON strings decoded by
 * Gson. A parse failure in any of these yields null instead of throwing. Every property is
 * computed once in the constructor, and only sound can be reassigned afterwards.
 */
package org.jallavex.peaky.notification.model

import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import org.jallavex.peaky.helper.ListType
import org.jallavex.peaky.helper.getColor
import org.jallavex.peaky.helper.getInt
import org.jallavex.peaky.helper.getLong
import org.jallavex.peaky.helper.getString
import org.jallavex.peaky.notification.enums.Direction

class NotificationMeta(data: Map<String, String>) {
    companion object {
        private const val KEY_ID = "id"
        private const val KEY_DIRECTION = "direction"
        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"
        private const val KEY_SOUND = "sound"
        private const val KEY_ICON = "icon"
        private const val KEY_VIBRATION = "vibration"
        private const val KEY_TIMEOUT = "timeout"
        private const val KEY_COLOR = "color"
        private const val KEY_BIG_STYLE = "big_style"
        private const val KEY_ACTION_DELETE = "action_delete"
        private const val KEY_ACTION_CLICK = "action_click"
        private const val KEY_ACTIONS = "actions"
        /**
         * Shared by all instances and started at a random value from 1000 to 4999; getAndIncrement
         * hands each caller a distinct value within the process.
         */
        private val idCounter = AtomicInteger(Random(System.currentTimeMillis()).nextInt(1000, 5000))
    }

    /**
     * An explicit id wins; otherwise the counter is used, so with a start of 1234 two id-less maps
     * get 1234 and 1235.
     */
    val id = data.getInt(KEY_ID) ?: idCounter.getAndIncrement()
    /**
     * valueOf needs the exact constant name, so "rtl" falls back to RTL, just as a missing key
     * does.
     */
    val direction = data[KEY_DIRECTION]?.let { try {
        Direction.valueOf(it)
    } catch (e: IllegalArgumentException) {
        null
    }
    } ?: Direction.RTL

    val title = data[KEY_TITLE]?.let {
        try {
            Gson().fromJson(it, TextMeta::class.java)
        } catch (e: Exception) {
            null
        }
    }

    val text = data[KEY_TEXT]?.let {
        try {
            Gson().fromJson(it, TextMeta::class.java)
        } catch (e: Exception) {
            null
        }
    }

    var sound = data.getString(KEY_SOUND)

    val icon = data.getString(KEY_ICON)

    /**
     * Expects a JSON array of numbers such as "[0,200,100]", decoded with ListType as the generic
     * type and then turned into a primitive LongArray.
     */
    val vibration = data[KEY_VIBRATION]?.let {
        try {
            val typeOfT = ListType(Long::class.javaObjectType)
            Gson().fromJson<List<Long>>(it, typeOfT)

        } catch (e: Exception) {
            null
        }
    }?.toLongArray()

    val timeout = data.getLong(KEY_TIMEOUT)

    val color = data.getColor(KEY_COLOR)

    val bigStyle = data[KEY_BIG_STYLE]?.let {
        try {
            Gson().fromJson(it, BigStyleMeta::class.java)
        } catch (e: Exception) {
            null
        }
    }

    val deleteAction = data[KEY_ACTION_DELETE]?.let {
        try {
            Gson().fromJson(it, ActionMeta::class.java)
        } catch (e: Exception) {
            null
        }
    }

    val clickAction = data[KEY_ACTION_CLICK]?.let {
        try {
            Gson().fromJson(it, ActionMeta::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * One malformed entry makes the whole array fail, so every action is dropped.
     */
    val actions = data[KEY_ACTIONS]?.let {
        try {
            val typeOfT = ListType(ActionMeta::class.java)
            Gson().fromJson<List<ActionMeta>>(it, typeOfT)
        } catch (e: Exception) {
            null
        }
    }
}
