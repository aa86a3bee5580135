// Stand-in for MPAndroidChart (com.github.mikephil.charting): one point of a data set.
package com.github.mikephil.charting.data

/** A point at ([x], [y]) with any object the caller attaches in [data]. */
class Entry(val x: Float, val y: Float, val data: Any?)
