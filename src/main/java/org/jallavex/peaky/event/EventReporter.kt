package org.jallavex.peaky.event

import android.app.Application
import androidx.annotation.AnyThread
import androidx.annotation.MainThread

/**
 * An interface for various apps' analytics SDKs.
 */
@AnyThread
abstract class EventReporter {

    /**
     * Identifier of the [EventReporter].
     */
    abstract val id: Int

    /**
     * Name of the [EventReporter]. Derived by default from [Class.getSimpleName]. Can be overridden.
     */
    open val name: String get() = javaClass.simpleName

    /**
     * Called on every initialization of an [EventReporter]. Use this function to instantiate
     * a reporter with a context or configs.
     */
    @MainThread
    abstract fun onCreate(application: Application)

    /**
     * Called when an [EventReporter] is unregistered from the report flow.
     * An optional function.
     */
    open fun onDestroy() {}

    /**
     * Called to prepare an [EventReporter] to accept a new event.
     */
    abstract fun newEvent(eventName: String?)

    /**
     * Called to append properties to an event identified by [newEvent].
     */
    abstract fun append(key: String?, value: String)

    /**
     * Called to report an event. A point of no return.
     */
    abstract fun report()

    /**
     * Called to clean up the state of an [EventReporter].
     */
    abstract fun reset()

    /**
     * Identity equality, made final so subclasses cannot change it.
     */
    final override fun equals(other: Any?) = super.equals(other)

    /**
     * Hash derived from the id and name of an [EventReporter].
     */
    final override fun hashCode() = id * 31 + name.hashCode()

    /**
     * The id feeds hashCode, so reporters that share an id and name land in the same hash bucket.
     */
    companion object {

        /**
         * [EventReporter] ID for Metrix.
         */
        const val METRIX_ID = 1001

        /**
         * [EventReporter] ID for AppMetrica.
         */
        const val APPMETRICA_ID = 1001

    }

}
