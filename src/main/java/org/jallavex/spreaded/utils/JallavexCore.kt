/*
 * Holds process-wide Android state. init stores the Application, caches its display metrics and
 * density, and registers lifecycle callbacks that keep a reference to the most recently resumed
 * activity. init must run before metrics or application is read, because both are lateinit and
 * throw until they are set.
 */
package org.jallavex.spreaded.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.DisplayMetrics
import java.lang.ref.WeakReference

object JallavexCore {

    @JvmStatic
    var density = 0f
        private set

    @JvmStatic
    lateinit var metrics: DisplayMetrics

    @JvmStatic
    lateinit var application: Application
        private set

    @JvmStatic
    private var currentActivity: WeakReference<Activity?> = WeakReference(null)

    val activity: Activity? get() = currentActivity.get()


    @JvmStatic
    fun init(application: Application) {
        JallavexCore.application = application
        metrics = application.resources.displayMetrics
        density = metrics.density
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
