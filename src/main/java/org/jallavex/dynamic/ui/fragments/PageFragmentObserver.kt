/*
 * Wraps a lambda as a lifecycle Observer that passes each value to it, with equality and hash
 * taken from the wrapped lambda.
 */
package org.jallavex.dynamic.ui.fragments

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class PageFragmentObserver(
    private val function: (result: Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // Observers wrapping the same lambda compare equal, so a new wrapper matches one already
        // registered.
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

}
