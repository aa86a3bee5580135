// Stand-in for MPAndroidChart (com.github.mikephil.charting): the horizontal axis's settings.
package com.github.mikephil.charting.components

/** The x axis: its labels sit below the chart, turned by [labelRotationAngle] degrees. */
class XAxis : AxisBase() {
    /**
     * The library's XAxis defaults to TOP; this stub defaults to BOTTOM.
     */
    var position: XAxisPosition = XAxisPosition.BOTTOM
    var labelRotationAngle: Float = 0f

    enum class XAxisPosition {
        BOTTOM,
    }
}
