/*
 * Key names for the stored phone number and token preferences.
 */
package org.jallavex.dynamic.data

const val PREFERENCES_NAME_PHONE_NUMBER = "phone-number"
const val PREFERENCES_NAME_TOKEN = "token"
