/*
 * Reads typed values from a string map and returns null when the key is absent or the text does
 * not parse.
 */
package org.jallavex.peaky.helper

import android.graphics.Color

import com.google.gson.Gson

internal fun Map<String, String>.getInt(key: String): Int? = this[key]?.toIntOrNull()

internal fun Map<String, String>.getLong(key: String): Long? = this[key]?.toLongOrNull()

/**
 * Only the text true, ignoring case, yields true. Any other present value yields false rather than
 * null.
 */
internal fun Map<String, String>.getBoolean(key: String): Boolean? = this[key]?.toBoolean()

internal fun Map<String, String>.getString(key: String): String? = this[key]

/**
 * Color.parseColor throws on text it cannot read, such as a bad hex string, and that exception
 * becomes null here.
 */
internal fun Map<String, String>.getColor(key: String): Int? = try { this[key]?.let { Color.parseColor(it) } } catch (e: Exception) { null }

internal inline fun <reified T : Enum<T>> Map<String, String>.getEnum(key: String): T? = this[key]?.toEnum<T>()

internal inline fun <reified T : Any> Map<String, String>.getList(key: String): List<T>? = try {
    this[key]?.run { Gson().fromJson(this, ListType(T::class.java)) }
} catch (e: Exception) { null }

internal inline fun <reified T : Any> Map<String, String>.getObject(key: String): T? = try {
    this[key]?.run { Gson().fromJson(this, T::class.java) }
} catch (e: Exception) { null }

/**
 * Matching uses the exact, case-sensitive constant name.
 */
internal inline fun <reified T : Enum<T>> String?.toEnum(): T? =
    try { this?.run { enumValueOf<T>(this) } } catch (e: IllegalArgumentException) { null }
