/*
 * Debug and error logging helpers, all writing under the one tag below.
 */
@file:JvmName("PeakyKt")

package org.jallavex.peaky

import android.util.Log

const val TAG = "Peaky"

internal fun logD(msg: String) = Log.d(TAG, msg)

internal fun logE(msg: String, e: Throwable?) = Log.e(TAG, msg, e)
