/*
 * Exposes a DataFetcher through Kotlin property delegates. dataDelegate reads its data, and
 * idDelegate reads and writes its id, so assigning the delegated property runs the fetcher's id
 * setter and may start a fetch.
 */
@file:JvmName("DataFetcherKt")

package org.jallavex.spreaded.net

import androidx.lifecycle.LiveData
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T, R> DataFetcher<T, R>.dataDelegate(): ReadOnlyProperty<Any, LiveData<Result<R>>> =
    ReadOnlyProperty { _, _ ->
        data
    }

fun <T> DataFetcher<T, *>.idDelegate(): ReadWriteProperty<Any, T> =
    object : ReadWriteProperty<Any, T> {

        // Unchecked cast, so a null id comes back typed as T.
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any, property: KProperty<*>): T = id as T

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            id = value
        }
    }
