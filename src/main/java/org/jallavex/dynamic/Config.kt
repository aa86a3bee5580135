package org.jallavex.dynamic

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import org.jallavex.dynamic.data.NotificationAction
import org.jallavex.spreaded.utils.JallavexCore
import org.jallavex.spreaded.utils.resolveString

object Config {

   var buildName : String = ""
   var appVersionCode: Int = 0

   const val SAVE_NAVIGATION_STATE: Boolean = false

   /**
    * The activity JallavexCore tracks (the last resumed one), held weakly so a destroyed activity
    * is never kept alive here.
    */
   val currentActivity: WeakReference<Activity>? get() = JallavexCore.activity?.let { WeakReference(it) }

   var loaderActivityClass: KClass<out Activity>? = null

   /**
    * Main app typeface
    */
   private var cacheTypeface: Typeface? = null

   /**
    * Preferred way to get app default typeface
    */
   val Context.defaultTypeface: Typeface
      get() {
         // The font is resolved by name at runtime; a missing font resource makes getFont return
         // null and the double bang throws.
         return (cacheTypeface ?: ResourcesCompat.getFont(
            this,
            resources.getIdentifier(
               R.string.mainFontName.resolveString, "font", packageName
            )
         )!!).also {
            // Caches only the first resolved typeface, so every later context gets the same
            // instance.
            if (cacheTypeface == null)
               cacheTypeface = it
         }
      }

   var pendingNotificationAction: NotificationAction? = null

}
