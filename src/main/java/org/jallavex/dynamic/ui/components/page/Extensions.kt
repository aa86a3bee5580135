/*
 * Reads loosely typed values out of view description maps and walks view trees. Each getter
 * accepts the types such maps hold, such as numbers, strings and booleans, and converts them to
 * the type asked for. When a key is missing or its value can't be converted, the getter returns
 * the given default. getColor goes through parseColor, which may first look up the value in the
 * theme dictionary held in the AppAgent store and otherwise parses it as a hex color.
 */
package org.jallavex.dynamic.ui.components.page

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.data.model.Theme

/**
 * Collects views depth-first in post-order: children are added before their parent, so the
 * receiver ends up last. The list passed in is filled and returned.
 */
fun View.listAllViews(list: MutableList<View>): MutableList<View> {
    if (this is ViewGroup) {
        for (v in children) {
            v.listAllViews(list)
        }
    }

    list.add(this)
    return list
}

/**
 * A number counts as true only when it equals 1, so 1 and 1.0 give true and 2 gives false. A
 * string matches "true" ignoring case. A key that is present but holds null or another type yields
 * def.
 */
fun Map<String, *>.getBoolean(key: String, def: Boolean? = null): Boolean? =
    if (this.containsKey(key)) {
        when (val v = this[key]) {
            is Boolean -> v
            is Number -> v.toDouble() == 1.0
            is String -> v.equals("true", true)
            else -> def
        }
    } else def

fun Map<String, *>.getString(key: String): String? =
    when (val v = this[key]) {
        is String -> v
        null -> null
        else -> v.toString()
    }

/**
 * Doubles and Floats are truncated, so 2.9 gives 2. A Long goes through toString, so 3000000000
 * overflows Int parsing and yields def.
 */
fun Map<String, *>.getInt(key: String, def: Int? = null): Int? =
    when (val v = this[key]) {
        is Int -> v
        is String -> v.toIntOrNull() ?: def
        is Double -> v.toInt()
        is Float -> v.toInt()
        null -> def
        else -> v.toString().toIntOrNull() ?: def
    }

fun Map<String, *>.getLong(key: String, def: Long? = null): Long? =
    when (val v = this[key]) {
        is Long -> v
        is Int -> v.toLong()
        is String -> v.toLongOrNull() ?: def
        is Double -> v.toLong()
        is Float -> v.toLong()
        null -> def
        else -> v.toString().toLongOrNull() ?: def
    }

fun Map<String, *>.getFloat(key: String, def: Float? = null): Float? =
    when (val v = this[key]) {
        is Int -> v.toFloat()
        is String -> v.toFloatOrNull() ?: def
        is Double -> v.toFloat()
        is Float -> v
        null -> def
        else -> v.toString().toFloatOrNull() ?: def
    }

/**
 * Returns null for null, blank or unparseable input instead of throwing.
 */
fun String?.parseColor(): Int? {
    if (this.isNullOrBlank()) return null
    // values starting with "c" (or "#c") may refer to a color of the current theme
    if (this.startsWith("c", true) || this.startsWith("#c")) {
        val hasHash = this.startsWith("#")
        val ref = if (hasHash) this.substring(1) else this
        // Without a leading "#", the whole value, such as "cPrimary", is the key looked up in the
        // theme dictionary.
        val themeColor = AppAgent.default.store.getCasted<Theme>(Theme::class.java.name)?.dic?.getString(ref)
        // A "#c..." value, or a "c..." value that is no theme key (such as "cc0000"), is not
        // resolved here: it falls through and is parsed as a plain hex color.
        if (!hasHash && !themeColor.isNullOrBlank()) {
            // A theme value that fails to parse gives null; it is not retried as hex.
            return try { Color.parseColor(themeColor) } catch (_: Throwable) { null }
        }
    }
    // A bare six-character value gets a "#" prefix, so "ff0000" becomes "#ff0000". Values of any
    // other length are passed to Color.parseColor unchanged.
    val str = if (!this.startsWith("#") && this.length == 6) "#$this" else this
    return try {
        Color.parseColor(str)
    } catch (_: Throwable) {
        null
    }
}

/**
 * Any value that is not a String gives null.
 */
fun Map<String, *>.getColor(key: String): Int? =
    (this[key] as? String?).parseColor()
