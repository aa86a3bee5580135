// Stand-in for MPAndroidChart (com.github.mikephil.charting): an axis's settings, read by LineChart.
package com.github.mikephil.charting.components

import android.graphics.Typeface
import com.github.mikephil.charting.formatter.ValueFormatter

/** Settings of one chart axis; LineChart reads them when it draws. */
open class AxisBase {
    var typeface: Typeface? = null

    /** Label text size in dp. */
    var textSize: Float = 10f

    var valueFormatter: ValueFormatter = ValueFormatter()

    /** When on, labels are at least one unit apart (no labels between whole steps). */
    var isGranularityEnabled: Boolean = false

    internal var drawLabels = true
    internal var centerAxisLabels = false

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }

    /** Stored only: labels are always drawn at their values. */
    fun setCenterAxisLabels(enabled: Boolean) {
        centerAxisLabels = enabled
    }
}
