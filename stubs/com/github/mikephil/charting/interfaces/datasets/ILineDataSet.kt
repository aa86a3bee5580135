// Stand-in for MPAndroidChart (com.github.mikephil.charting): what callers read of a line data set.
package com.github.mikephil.charting.interfaces.datasets

interface ILineDataSet {
    val label: String
    val highLightColor: Int
}
