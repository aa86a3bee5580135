// Stand-in for MPAndroidChart (com.github.mikephil.charting): the data sets a line chart shows.
package com.github.mikephil.charting.data

import android.graphics.Typeface

/** The lines LineChart draws, in order. */
class LineData(val dataSets: List<LineDataSet>) {

    internal var valueTypeface: Typeface? = null

    /** Typeface of the value text drawn above the points of every set. */
    fun setValueTypeface(typeface: Typeface?) {
        valueTypeface = typeface
    }
}
