/*
 * Exposes a fetcher's data and id as Kotlin property delegates, so a view model can declare them
 * with by. Reads and writes go straight to the fetcher, and a write still starts a fetch.
 */
@file:JvmName("ResourceDataFetcherKt")

package org.jallavex.spreaded.net

import androidx.lifecycle.LiveData
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T, R> ResourceDataFetcher<T, R>.dataDelegate(): ReadOnlyProperty<Any, LiveData<Resource<R>>> = ReadOnlyProperty<Any, LiveData<Resource<R>>> { thisRef: Any, property: KProperty<*> -> data }
fun <T> ResourceDataFetcher<T, *>.idDelegate(): ReadWriteProperty<Any, T?> = object : ReadWriteProperty<Any, T?>{
    override fun getValue(thisRef: Any, property: KProperty<*>): T? = id
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) { id = value }
}
