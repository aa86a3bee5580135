package org.jallavex.peaky.event

import android.app.Application
import androidx.annotation.AnyThread
import java.util.concurrent.CopyOnWriteArraySet

/**
 * A class to manage all installed analytics SDK instances in your app.
 */
@SuppressWarnings("unused")
@AnyThread
class PeakyEventManager private constructor(
    private val application: Application,
    eventReporters: Set<EventReporter> = emptySet()
) {

    /**
     * A set, so a reporter already registered is not added again and its onCreate is not called
     * twice; copy-on-write, so a reporter may be registered on one thread while another iterates.
     */
    private val reporters = CopyOnWriteArraySet<EventReporter>()

    init {
        reporters.addAll(eventReporters)
        // Every initial reporter gets onCreate once, right at construction, on the calling thread.
        reporters.forEach { it.onCreate(application) }
    }

    /**
     * Get an [EventReporter] instance by its [EventReporter.id].
     * Use [newEventWith] or [newEvent] to send your event.
     */
    operator fun get(id: Int) = reporters.firstOrNull { it.id == id }

    /**
     * Get an [EventReporter] instance by its [EventReporter.name].
     * Use [newEventWith] or [newEvent] to send your event.
     */
    operator fun get(name: String) = reporters.firstOrNull { it.name == name }

    /**
     * Register an [EventReporter] and add it to the event-reporting flow.
     */
    operator fun plusAssign(reporter: EventReporter) {
        // onCreate runs only for a reporter that was not already in the set.
        val isAdded = reporters.add(reporter)
        if (isAdded) reporter.onCreate(application)
    }

    /**
     * Unregister an [EventReporter] from the event-reporting flow.
     */
    operator fun minusAssign(reporter: EventReporter) {
        // onDestroy runs only for a reporter that was actually registered.
        val isRemoved = reporters.remove(reporter)
        if (isRemoved) reporter.onDestroy()
    }

    /**
     * Register an [EventReporter] and add it to the event-reporting flow.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun add(reporter: EventReporter) {
        plusAssign(reporter)
    }

    /**
     * Unregister an [EventReporter] from the event-reporting flow.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun remove(reporter: EventReporter) {
        minusAssign(reporter)
    }

    /**
     * Removes all [EventReporter] instances that match the [predicate].
     */
    fun removeIf(predicate: (EventReporter) -> Boolean) {
        // The matches are copied into a list first, so removing them does not modify the set while
        // it is being iterated.
        reporters.filter { predicate(it) }.forEach { minusAssign(it) }
    }

    /**
     * Initializes a new [EventBuilder] with [EventReporter] instances that match the [filter]
     * to report an event named [eventName].
     */
    fun newEventWith(eventName: String?, filter: (EventReporter) -> Boolean) =
        EventBuilder(eventName, reporters.filter { filter(it) }.toSet())

    /**
     * Initializes a new [EventBuilder] with every registered [EventReporter]
     * to report an event named [eventName].
     */
    fun newEvent(eventName: String?) = EventBuilder(eventName, reporters.toSet())

    companion object {

        // Written under the lock in init; volatile, so getInstance sees it without locking.
        @Volatile
        private var instance: PeakyEventManager? = null

        @JvmStatic
        fun getInstance(): PeakyEventManager {
            return instance ?: throw IllegalStateException("EventManager is not initialized, call init first.")
        }

        /**
         * Initialize a [PeakyEventManager] class.
         */
        @JvmStatic
        fun init(application: Application, reporters: Set<EventReporter> = setOf()) {
            // Only the first call creates the manager; later calls, with other reporters too, are
            // ignored.
            synchronized(this) {
                if (instance == null) {
                    instance = PeakyEventManager(application, reporters)
                }
            }
        }

    }

    /**
     * A class that helps report events via the registered [EventReporter]s.
     *
     *     // Report an empty event
     *     PeakyEventManager.getInstance().newEvent("open_profile").report()
     *
     *     // Report an event with properties
     *     PeakyEventManager.getInstance().newEventWith("open_profile") { it.id == EventReporter.METRIX_ID }
     *         .append("url", "https://example.com")
     *         .append("label", "Shop")
     *         .report()
     */
    inner class EventBuilder(private val eventName: String?, private val reporters: Set<EventReporter>) {

        /**
         * Each reporter is reset before it starts the new event, so leftover properties from an
         * unreported event are dropped.
         */
        init {
            reporters.forEach {
                it.reset()
                it.newEvent(eventName)
            }
        }

        /**
         * Appends a key-value pair of Strings to the event.
         */
        fun append(key: String?, value: String): EventBuilder {
            // Every property goes to all reporters in the builder; there is no per-reporter
            // filtering at this point.
            reporters.forEach {
                it.append(key, value)
            }
            return this
        }

        /**
         * Finishes building and reports the event.
         */
        fun report() {
            // Reporting does not reset, so a reporter keeps this event's state until the next
            // builder resets it.
            reporters.forEach { it.report() }
        }

    }

}
