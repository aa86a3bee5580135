// Stand-in for MPAndroidChart (com.github.mikephil.charting): whether the chart draws its legend.
package com.github.mikephil.charting.components

/** When enabled, LineChart draws a colour swatch and the label of each data set under the chart. */
class Legend {
    var isEnabled: Boolean = true
}
