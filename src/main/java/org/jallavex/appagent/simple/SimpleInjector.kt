package org.jallavex.appagent.simple

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import org.jallavex.appagent.core.AppAgent
import org.jallavex.appagent.core.Injector
import org.jallavex.appagent.core.ReadOnlyStore

/**
 * Tracks the callbacks it registered under each key so release can detach exactly what this
 * injector registered with the agent.
 */
class SimpleInjector(
    private val appAgent: AppAgent,
) : Injector {

    private var isReleased = false
    private val storeCenter: ReadOnlyStore<Any> = appAgent.readStore
    private val mappedCallbacks: ConcurrentHashMap<Any, MutableList<(Any?, Any?) -> Unit>> = ConcurrentHashMap()


    /**
     * Ensure injector is still active and not release
     *
     * @throws [IllegalStateException] if injector is already released
     */
    private fun assertNotReleased() {
        if (isReleased) {
            throw IllegalStateException("Subscription has been released!!")
        }
    }

    /**
     * Listen for updates of item with [key]. [changeCallback] will be invoked immediately after update of item.
     *
     * @param key identifier of item
     * @param changeCallback callback to be invoked when item is created, updated or removed.
     */
    override fun <T> onUpdate(key: Any, changeCallback: (T?, T) -> Unit) {
        assertNotReleased()
        mappedCallbacks.getOrPut(key) { CopyOnWriteArrayList() }.add(changeCallback as (Any?, Any?) -> Unit)
        appAgent.observe(key, changeCallback)
    }

    /**
     * Same as [lazy] but with optional [changeCallback] parameter
     *
     * @see [lazy]
     */
    override fun <T> immutableProperty(
        key: Any,
        changeCallback: ((T?, T) -> Unit)?
    ): ReadOnlyProperty<Any, T?> {
        assertNotReleased()
        if (changeCallback != null) onUpdate(key, changeCallback)
        return SimpleReadOnlyProperty(key, storeCenter)
    }

    /**
     * Get item with [key]
     *
     * @param key identifier of item
     */
    override fun <T> lazy(key: Any): Lazy<T?> {
        // Reads the store on first access only; later changes to the key are not seen, and no
        // released check is made.
        return kotlin.lazy { storeCenter.getCasted(key) }
    }

    /**
     * Same as [onUpdate] but with optional [changeCallback] parameter
     *
     * @see [onUpdate]
     */
    override fun <T> mutableProperty(
        key: Any,
        changeCallback: ((T?, T) -> Unit)?
    ): ReadWriteProperty<Any, T?> {
        assertNotReleased()
        if (changeCallback != null) onUpdate(key, changeCallback)
        return SimpleReadWriteProperty(
            key,
            appAgent
        )
    }

    /**
     * Release current injector and stop listening for updates
     */
    @Synchronized
    override fun release() {
        // Calling release twice throws, because the flag is checked before being set.
        assertNotReleased()
        // Set first so concurrent registrations after this point throw instead of adding callbacks
        // that would never be removed.
        isReleased = true

        // Remove all callbacks
        mappedCallbacks.forEach { (key, callbacks) ->
            callbacks.forEach { appAgent.removeObserver(key, it) }
        }

        mappedCallbacks.clear()
    }

}
