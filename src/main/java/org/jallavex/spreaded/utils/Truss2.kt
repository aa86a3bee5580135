/*
 * Builds styled text by appending pieces to a SpannableStringBuilder, while a stack tracks the
 * spans that are still open. pushSpan records the current length as a start. popSpan applies the
 * newest span from that start to the current end, so spans nest like brackets. build closes any
 * spans left open and returns the builder itself.
 */
package org.jallavex.spreaded.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import com.google.errorprone.annotations.Keep
import java.util.ArrayDeque
import java.util.Deque

@Keep
class Truss2 {
    private val builder = SpannableStringBuilder()
    private val stack: Deque<Span> = ArrayDeque()

    fun append(string: String?): Truss2 {
        builder.append(string)
        return this
    }

    fun append(charSequence: CharSequence?): Truss2 {
        builder.append(charSequence)
        return this
    }

    fun append(c: Char): Truss2 {
        builder.append(c)
        return this
    }

    fun append(number: Int): Truss2 {
        builder.append(number.toString())
        return this
    }

    fun pushSpan(span: Any?): Truss2 {
        stack.addLast(Span(builder.length, span))
        return this
    }

    fun popSpan(): Truss2 {
        // Each call must match an earlier pushSpan, because removeLast throws on an empty
        // ArrayDeque.
        val last = stack.removeLast()
        builder.setSpan(last.span, last.start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence {
        while (!stack.isEmpty()) {
            popSpan()
        }
        return builder
    }

    private class Span(val start: Int, val span: Any?)
}
