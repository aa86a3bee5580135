/*
 * AppCompat text view that implements JAView, so it can take a JSON map and ViewProps through
 * parse.
 */
package org.jallavex.dynamic.components.primitive

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class JATextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs), JAView {
    override fun parse(json: Map<String, *>, props: ViewProps) {

    }
}
