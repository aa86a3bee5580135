// Stand-in for MPAndroidChart (com.github.mikephil.charting): turns values into label text.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

/** Formats a value with one decimal by default; override either function to change the text. */
open class ValueFormatter {

    /** The text for a data value drawn beside its point. */
    open fun getFormattedValue(value: Float): String = String.format("%.1f", value)

    /** The text for an axis label at [value]; defaults to [getFormattedValue]. */
    open fun getAxisLabel(value: Float, axis: AxisBase?): String = getFormattedValue(value)
}
