package org.jallavex.appagent.core

import org.jallavex.appagent.publishObject
import org.jallavex.appagent.simple.SimpleInjector
import org.jallavex.appagent.simple.SimpleStoreCenter
import org.jallavex.appagent.toAppAgentKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**The heart class of this AppAgent lib*/
class AppAgent {
    companion object {
        @Volatile
        private var defaultInstance: AppAgent? = null

        /**
         * Double-checked locking; the volatile field makes the instance built under the lock
         * visible to other threads.
         */
        val default: AppAgent get() {
            if (defaultInstance == null) {
                synchronized(this) {
                    if (defaultInstance == null) {
                        defaultInstance =
                            AppAgent()
                    }
                }
            }
            return defaultInstance!!
        }
    }

    @PublishedApi
    internal val store = SimpleStoreCenter<Any>()
    /**
     * Same object as store, exposed through narrower read and write views.
     */
    @PublishedApi
    internal val readStore: ReadOnlyStore<Any> = store
    @PublishedApi
    internal val writeStore: WriteOnlyStore<Any> = store
    /**
     * Each callback list is copy-on-write, so a publish iterates a snapshot while callbacks are
     * added or removed; observe and removeObserver hold the agent's lock so an add never joins a
     * list that is being dropped.
     */
    @PublishedApi
    internal val changeListeners = ConcurrentHashMap<Any, MutableList<(Any?, Any?) -> Unit>>()

    fun newInjector(): Injector = SimpleInjector(this)

    @Synchronized
    internal fun observe(key: Any, changeCallback: (Any?, Any?) -> Unit) {
        var callbacks = changeListeners[key]
        if (callbacks == null) {
            callbacks = CopyOnWriteArrayList()
            // If another thread inserted a list first, putIfAbsent returns it and the callback
            // joins that list instead of a lost one.
            callbacks = changeListeners.putIfAbsent(key, callbacks) ?: callbacks
        }
        callbacks.add(changeCallback)
    }

    @Synchronized
    internal fun removeObserver(key: Any, changeCallback: (Any?, Any?) -> Unit) {
        changeListeners[key]?.let {
            it.remove(changeCallback)
            // Empty lists are dropped so the key stops appearing in changeListeners.
            if (it.isEmpty()) {
                changeListeners.remove(key)
            }
        }
    }

    inline fun <reified T : Any> store(what: T, key: Any = toAppAgentKey<T>()) {
        writeStore.put(key, what)
    }

    inline fun <reified T : Any> inject(key: Any = toAppAgentKey<T>()): T? = store.getCasted(key)

    /**
     * Stores [what] under its runtime class name and tells that key's listeners the old and new
     * value.
     */
    fun put(what: Any) = publishObject(what)

    /**
     * The object stored under the name of [clazz], such as a plugged module; throws when there is
     * none.
     */
    operator fun <T : Any> get(clazz: Class<T>): T = readStore.getCasted<T>(clazz.name)
        ?: throw IllegalStateException("${clazz.name} is not in the AppAgent store")

    /**
     * The object stored under the class name of T, or null.
     */
    inline fun <reified T : Any> getLocalObject(): T? = inject<T>()

    inline fun <reified T : Any> publish(what: T, key: Any = toAppAgentKey<T>()) {
        val original: T? = readStore.getCasted(key)
        writeStore.put(key, what)
        changeListeners[key]?.forEach { it(original, what) }
    }

    /**
     * Notifies listeners without storing anything; the old value is always passed as null.
     */
    inline fun <reified T : Any> deliver(what: T, key: Any = toAppAgentKey<T>()) {
        changeListeners[key]?.forEach { it(null, what) }
    }

    /**
     * The what argument only fixes T and the default key; removal goes by key alone.
     */
    inline fun <reified T : Any> removeObject(what: T, key: Any = toAppAgentKey<T>()) {
        val original: T? = readStore.getCasted(key)
        writeStore.remove(key)
        changeListeners[key]?.forEach { it(original, null) }
    }

    inline fun <reified T : Any> removeByKey(key: Any = toAppAgentKey<T>()) {
        val original: T? = readStore.getCasted(key)
        writeStore.remove(key)
        changeListeners[key]?.forEach { it(original, null) }
    }
}
