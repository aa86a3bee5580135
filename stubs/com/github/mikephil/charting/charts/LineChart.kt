// Stand-in for MPAndroidChart (com.github.mikephil.charting): a view that draws a line chart.
package com.github.mikephil.charting.charts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sin

/**
 * Draws [data]: each data set as a line through its entries (scaled so all sets fit), with a
 * circle and the formatted value at each point; y labels left (and right) of the plot, x labels
 * under it through the x axis's formatter, turned by its rotation angle; the legend under those.
 * A tap highlights the nearest point of a set that allows it.
 */
class LineChart(context: Context) : View(context) {

    val xAxis = XAxis()
    val axisLeft = AxisBase()
    val axisRight = AxisBase()
    val legend = Legend()

    /** Text drawn in the plot's bottom right corner; null draws none. */
    var description: String? = null

    var data: LineData? = null

    /** The data set by [data]; there must be some. */
    val lineData: LineData get() = checkNotNull(data) { "LineChart has no data" }

    private var highlighted: Entry? = null

    /** Where the last draw put the plot, for mapping taps back to points. */
    private var frame: Frame? = null

    private val density = resources.displayMetrics.density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Highlights [entry] (null clears the highlight). */
    fun highlightValue(entry: Entry?) {
        highlighted = entry
        invalidate()
    }

    /** Call after changing the data sets in place. */
    fun notifyDataSetChanged() {
        invalidate()
    }

    private class Frame(val plot: RectF, val xMin: Float, val xMax: Float, val yMin: Float, val yMax: Float) {
        fun px(x: Float) = plot.left + (x - xMin) / (xMax - xMin) * plot.width()
        fun py(y: Float) = plot.bottom - (y - yMin) / (yMax - yMin) * plot.height()
    }

    private fun dp(value: Float) = value * density

    private fun textHeight() = textPaint.fontMetrics.let { it.descent - it.ascent }

    private fun useAxisText(axis: AxisBase) {
        textPaint.typeface = axis.typeface
        textPaint.textSize = dp(axis.textSize)
        textPaint.color = Color.DKGRAY
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        frame = null
        val chartData = data
        val sets = chartData?.dataSets.orEmpty().filter { it.entries.isNotEmpty() }
        if (sets.isEmpty()) {
            textPaint.typeface = null
            textPaint.textSize = dp(12f)
            textPaint.color = Color.GRAY
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(NO_DATA_TEXT, width / 2f, height / 2f, textPaint)
            return
        }
        val entries = sets.flatMap { it.entries }
        var xMin = entries.minOf { it.x }
        var xMax = entries.maxOf { it.x }
        if (xMin == xMax) { xMin -= 1f; xMax += 1f }
        var yMin = entries.minOf { it.y }
        var yMax = entries.maxOf { it.y }
        if (yMin == yMax) { yMin -= 1f; yMax += 1f }

        // The y range is widened to whole label steps; the x range is the data's own.
        val yStep = labelStep(yMin, yMax, axisLeft.isGranularityEnabled, LABEL_COUNT)
        yMin = floor(yMin / yStep) * yStep
        yMax = ceil(yMax / yStep) * yStep
        val yTicks = ticks(yMin, yMax, yStep)
        // As many x labels as fit across: a turned label needs about a line height, a level one
        // about 64dp.
        useAxisText(xAxis)
        val xSpacing = if (xAxis.labelRotationAngle == 0f) dp(64f) else textHeight() * 1.6f
        val xCount = maxOf(2, (width * 0.8f / xSpacing).toInt())
        val xStep = labelStep(xMin, xMax, xAxis.isGranularityEnabled, xCount)
        val xTicks = ticks(ceil(xMin / xStep) * xStep, xMax, xStep)

        val gap = dp(8f)
        val leftLabels = axisLabels(axisLeft, yTicks)
        useAxisText(axisLeft)
        val leftWidth = leftLabels.maxOfOrNull { textPaint.measureText(it) + gap } ?: 0f
        val rightLabels = axisLabels(axisRight, yTicks)
        useAxisText(axisRight)
        val rightWidth = rightLabels.maxOfOrNull { textPaint.measureText(it) + gap } ?: 0f
        val xLabels = axisLabels(xAxis, xTicks)
        useAxisText(xAxis)
        val angle = Math.toRadians(xAxis.labelRotationAngle.toDouble())
        val xLabelHeight = xLabels.maxOfOrNull {
            (abs(textPaint.measureText(it) * sin(angle)) + abs(textHeight() * cos(angle))).toFloat() + gap
        } ?: 0f
        textPaint.textSize = dp(LEGEND_TEXT_SIZE)
        val legendHeight = if (legend.isEnabled) textHeight() + gap else 0f
        val valueTextHeight = sets.maxOf { dp(it.valueTextSize) }

        val plot = RectF(
            paddingLeft + gap + leftWidth,
            paddingTop + gap + valueTextHeight,
            width - paddingRight - gap - rightWidth,
            height - paddingBottom - gap - xLabelHeight - legendHeight,
        )
        if (plot.width() <= 0f || plot.height() <= 0f) return
        val f = Frame(plot, xMin, xMax, yMin, yMax)
        frame = f

        // grid and axis lines
        linePaint.strokeWidth = dp(0.5f)
        linePaint.color = Color.LTGRAY
        for (y in yTicks) canvas.drawLine(plot.left, f.py(y), plot.right, f.py(y), linePaint)
        linePaint.strokeWidth = dp(1f)
        linePaint.color = Color.GRAY
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, linePaint)
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint)

        // y labels, centred on their grid lines
        useAxisText(axisLeft)
        textPaint.textAlign = Paint.Align.RIGHT
        leftLabels.forEachIndexed { i, label ->
            canvas.drawText(label, plot.left - gap / 2, f.py(yTicks[i]) + textHeight() / 2 - textPaint.descent(), textPaint)
        }
        useAxisText(axisRight)
        textPaint.textAlign = Paint.Align.LEFT
        rightLabels.forEachIndexed { i, label ->
            canvas.drawText(label, plot.right + gap / 2, f.py(yTicks[i]) + textHeight() / 2 - textPaint.descent(), textPaint)
        }

        // x labels under their values; a turned label starts at its value and runs outward
        useAxisText(xAxis)
        xLabels.forEachIndexed { i, label ->
            val x = f.px(xTicks[i])
            val y = plot.bottom + gap / 2
            if (xAxis.labelRotationAngle == 0f) {
                textPaint.textAlign = Paint.Align.CENTER
                canvas.drawText(label, x, y - textPaint.ascent(), textPaint)
            } else {
                textPaint.textAlign = Paint.Align.LEFT
                canvas.save()
                canvas.rotate(xAxis.labelRotationAngle, x, y)
                canvas.drawText(label, x, y + textHeight() / 2 - textPaint.descent(), textPaint)
                canvas.restore()
            }
        }

        // the lines, their points and values
        for (set in sets) {
            val points = set.entries.sortedBy { it.x }
            val path = Path()
            points.forEachIndexed { i, e ->
                if (i == 0) path.moveTo(f.px(e.x), f.py(e.y)) else path.lineTo(f.px(e.x), f.py(e.y))
            }
            linePaint.color = set.lineColor
            linePaint.strokeWidth = dp(set.lineWidth)
            canvas.drawPath(path, linePaint)

            fillPaint.color = set.circleColor
            textPaint.typeface = chartData?.valueTypeface
            textPaint.textSize = dp(set.valueTextSize)
            textPaint.color = Color.DKGRAY
            textPaint.textAlign = Paint.Align.CENTER
            for (e in points) {
                canvas.drawCircle(f.px(e.x), f.py(e.y), dp(CIRCLE_RADIUS), fillPaint)
                val text = set.valueFormatter.getFormattedValue(e.y)
                canvas.drawText(text, f.px(e.x), f.py(e.y) - dp(CIRCLE_RADIUS) - dp(2f), textPaint)
            }

            val mark = highlighted
            if (mark != null && set.isHighlightEnabled && set.drawHighlightIndicators &&
                set.entries.any { it === mark }
            ) {
                linePaint.color = set.highLightColor
                linePaint.strokeWidth = dp(1f)
                canvas.drawLine(f.px(mark.x), plot.top, f.px(mark.x), plot.bottom, linePaint)
                canvas.drawLine(plot.left, f.py(mark.y), plot.right, f.py(mark.y), linePaint)
            }
        }

        if (legend.isEnabled) {
            textPaint.typeface = null
            textPaint.textSize = dp(LEGEND_TEXT_SIZE)
            textPaint.color = Color.DKGRAY
            textPaint.textAlign = Paint.Align.LEFT
            val baseline = height - paddingBottom - gap - textPaint.descent()
            val swatch = textHeight() * 0.6f
            var x = plot.left
            for (set in sets) {
                fillPaint.color = set.lineColor
                canvas.drawRect(x, baseline - swatch, x + swatch, baseline, fillPaint)
                x += swatch + gap / 2
                canvas.drawText(set.label, x, baseline, textPaint)
                x += textPaint.measureText(set.label) + gap
            }
        }

        description?.let {
            textPaint.typeface = null
            textPaint.textSize = dp(LEGEND_TEXT_SIZE)
            textPaint.color = Color.GRAY
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(it, plot.right, plot.bottom - textPaint.descent() - dp(2f), textPaint)
        }
    }

    /** The label texts of [axis] for [values], or none when the axis draws no labels. */
    private fun axisLabels(axis: AxisBase, values: List<Float>): List<String> =
        if (axis.drawLabels) values.map { axis.valueFormatter.getAxisLabel(it, axis) } else emptyList()

    /** A round step (1, 2 or 5 times a power of ten) giving at most about [count] labels. */
    private fun labelStep(min: Float, max: Float, granular: Boolean, count: Int): Float {
        val raw = (max - min) / count
        val magnitude = 10f.pow(floor(log10(raw)))
        val step = floatArrayOf(1f, 2f, 5f, 10f).map { it * magnitude }.first { it >= raw * 0.999f }
        return if (granular) maxOf(step, 1f) else step
    }

    private fun ticks(first: Float, last: Float, step: Float): List<Float> {
        val count = floor((last - first) / step + 0.001f).toInt()
        return (0..count).map { first + it * step }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val f = frame ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                val nearest = data?.dataSets.orEmpty()
                    .filter { it.isHighlightEnabled }
                    .flatMap { it.entries }
                    .minByOrNull { hypot(f.px(it.x) - event.x, f.py(it.y) - event.y) }
                highlightValue(if (nearest === highlighted) null else nearest)
                performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private companion object {
        const val NO_DATA_TEXT = "No chart data available."
        /** Labels on the y axis. */
        const val LABEL_COUNT = 5
        const val CIRCLE_RADIUS = 4f
        const val LEGEND_TEXT_SIZE = 11f
    }
}
