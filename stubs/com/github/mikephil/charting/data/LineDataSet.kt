// Stand-in for MPAndroidChart (com.github.mikephil.charting): one line of a line chart and its style.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/** The points of one line, drawn in the order of their x, and how LineChart draws them. */
class LineDataSet(val entries: List<Entry>, override val label: String) : ILineDataSet {

    /** Formats the value text drawn above each point. */
    var valueFormatter: ValueFormatter = ValueFormatter()

    /** Colour of the highlight lines through a tapped point. */
    override var highLightColor: Int = Color.rgb(255, 187, 115)

    /** Fill colour of the point circles. */
    var circleColor: Int = Color.rgb(140, 234, 255)

    /** Size of the value text in dp. */
    var valueTextSize: Float = 9f

    /** Whether a tap can highlight a point of this set. */
    var isHighlightEnabled: Boolean = true

    /** Line width in dp. */
    var lineWidth: Float = 1f

    internal var lineColor: Int = Color.rgb(140, 234, 255)
    internal var drawHighlightIndicators = true

    /** The line takes the first colour given. */
    fun setColors(vararg colors: Int) {
        colors.firstOrNull()?.let { lineColor = it }
    }

    fun setDrawHighlightIndicators(enabled: Boolean) {
        drawHighlightIndicators = enabled
    }

    /** The entries whose x equals [xValue]. */
    fun getEntriesForXValue(xValue: Float): List<Entry> = entries.filter { it.x == xValue }
}
