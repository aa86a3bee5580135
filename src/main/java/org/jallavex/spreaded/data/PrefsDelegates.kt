/*
 * Builds SharedPreferences-backed property delegates: reads call the supplied getter with a fixed
 * key and default, and writes open an editor, run the setter and persist with apply, which writes
 * asynchronously.
 */
package org.jallavex.spreaded.data

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private inline fun <T> delegate(
    prefs: SharedPreferences,
    defaultValue: T,
    key: String,
    crossinline getter: SharedPreferences.(key: String, defaultValue: T) -> T,
    crossinline setter: SharedPreferences.Editor.(key: String, value: T) -> SharedPreferences.Editor,
): ReadWriteProperty<Any, T> {
    return object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            return prefs.getter(key, defaultValue)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            prefs.edit().setter(key, value).apply()
        }
    }
}

/**
 * Typed as String? so null can be assigned; putString with null removes the key, so the next read
 * returns defaultValue.
 */
fun SharedPreferences.string(
    key: String,
    defaultValue: String,
): ReadWriteProperty<Any, String?> =
    delegate<String?>(this, defaultValue, key,
        getter = { k: String, d: String? -> getString(k, d) },
        setter = { k: String, v: String? -> putString(k, v) }
    )
