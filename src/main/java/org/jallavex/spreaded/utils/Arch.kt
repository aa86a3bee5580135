/*
 * Casts LiveData to its mutable or mediator subtype and makes a MediatorLiveData copy another
 * LiveData's values.
 */
package org.jallavex.spreaded.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

/**
 * The cast throws ClassCastException when the instance is not a MutableLiveData.
 */
fun <T> LiveData<T>.getMutable(): MutableLiveData<T> {
    return this as MutableLiveData<T>
}

fun <T> LiveData<T>.getMediator(): MediatorLiveData<T> {
    return this as MediatorLiveData<T>
}

fun <T> MediatorLiveData<T>.mediate(other: LiveData<T>, initialValue: T? = null) {
    value = initialValue
    addSource(other) {
        value = it
    }
}
