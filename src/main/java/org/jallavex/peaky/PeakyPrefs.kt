/*
 * Keeps the FCM token in a SharedPreferences file private to the app, read and written through a
 * delegated property.
 */
package org.jallavex.peaky

import android.content.Context
import org.jallavex.peaky.helper.string

class PeakyPrefs(context: Context) {

    @SuppressWarnings("AnnotatedPreferenceKeys")
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    var fcmToken: String? by prefs.string()

    companion object {
        private const val PREF_NAME = "peakyprefs"
    }

}
