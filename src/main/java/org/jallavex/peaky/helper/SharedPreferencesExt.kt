/*
 * Property delegates that keep a value in SharedPreferences. Each public factory hands one typed
 * getter and one typed Editor putter to a shared builder. Reads pass the default straight to the
 * getter. Writes open an editor and apply it. The key is the one given, or the property's own name
 * when null.
 */
package org.jallavex.peaky.helper

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private fun <T> SharedPreferences.delegate(
    defaultValue: T,
    key: String? = null,
    getter: SharedPreferences.(String, T) -> T,
    setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
) = object : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        return getter(key ?: property.name, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the new value.
        edit().setter(key ?: property.name, value).apply()
    }
}

fun SharedPreferences.boolean(def: Boolean = false, key: String? = null) =
    delegate(def, key, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean)

fun SharedPreferences.int(def: Int = 0, key: String? = null) =
    delegate(def, key, SharedPreferences::getInt, SharedPreferences.Editor::putInt)

fun SharedPreferences.long(def: Long = 0, key: String? = null) =
    delegate(def, key, SharedPreferences::getLong, SharedPreferences.Editor::putLong)

fun SharedPreferences.string(def: String? = null, key: String? = null) =
    delegate(def, key, SharedPreferences::getString, SharedPreferences.Editor::putString)

/**
 * Stores a nullable String under the key through getString and putString, with null as the
 * default.
 */
fun SharedPreferences.parcelable(key: String? = null) =
    delegate(null, key, SharedPreferences::getString, SharedPreferences.Editor::putString)
