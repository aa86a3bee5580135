/*
 * Renders a line chart page component from a data map. initializeView parses chartData.allChart
 * into LineDataSets and groups sets that share a name, so the first set with a name is shown
 * together with its later duplicates ("twins"). It then builds a LineChart with a horizontal
 * RecyclerView selector below it. The selector's adapter reports clicks through selectCallback,
 * which calls selectSet to swap the chart data to the chosen set plus its twins. A shared Ref,
 * currentDataset, holds the selected set so the x-axis formatter can label ticks from that set's
 * entry data.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.tbuonomo.viewpagerdotsindicator.setPaddingHorizontal
import com.tbuonomo.viewpagerdotsindicator.setPaddingVertical
import kotlin.jvm.internal.Ref
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.parseColor
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.ColorUtils
import org.jallavex.spreaded.utils.dp
import org.jallavex.spreaded.utils.dpF
import org.jallavex.spreaded.utils.resolveColor

class PageLineChartView(
    context: Context,
) : LinearLayoutCompat(context), JAPageChildView, HasDynamicBG by HasDynamicBGImpl()  {

    override var parent: JAPageParentView? = null
    override var viewData: Map<String, *>? = null

    init {
        orientation = LinearLayoutCompat.VERTICAL
    }

    override fun initializeView(page: Page, data: Map<String, *>) {
        this.loadBackgroundFrom(this, data as Map<String, Any>)

        val chartData = data["chartData"] as? Map<String, Any?>
        val allChart = (chartData?.get("allChart") as? List<MutableMap<String,Any?>>)

        // Clearing first means calling initializeView again replaces the chart and selector
        // instead of stacking a second pair under the first.
        this.removeAllViews()

        val sets       = mutableListOf<LineDataSet>()    // unique datasets, in order of appearance
        val labels     = mutableListOf<String>()         // their unique labels
        // Keys are the first set seen for each label, and values are the later sets with the same
        // label; a key's twins are drawn alongside it when it is selected, but they never get
        // their own selector entry.
        val twinSets   = mutableMapOf<LineDataSet, MutableList<LineDataSet>>()

        // prints whole numbers without decimals
        val valueFormatter = object : ValueFormatter() {
            // For example, 3.0 gives floor 3 and ceil 3, so it prints "3"; 2.5 gives 2 and 3, so
            // it falls back to the default formatting.
            override fun getFormattedValue(value: Float): String {
                val floorValue = kotlin.math.floor(value.toDouble()).toInt()
                val ceilValue = kotlin.math.ceil(value.toDouble()).toInt()
                if (floorValue == ceilValue) {
                    return floorValue.toString()
                }
                return super.getFormattedValue(value)
            }
        }

        if (allChart != null) {
            for (chart in allChart) {
                // Both name and lineDashColor are required, since the !! throws when either is
                // missing and aborts the whole initialization.
                val name = chart.getString("name")!!
                val valueLabelColor = chart.getColor("lineDashColor")!!

                // A missing or wrongly typed values entry becomes an empty list, so the set is
                // still created but has no points.
                val rawValues = chart["values"] as? List<MutableMap<String, Any>> ?: listOf()
                // xValue and yValue are required; xLable is stored as the entry's data, which the
                // x-axis formatter later shows as the tick label.
                val values = rawValues.map { rawValue ->
                    Entry(
                        rawValue.getFloat("xValue")!!,  // x-axis position
                        rawValue.getFloat("yValue")!!,  // numeric value
                        rawValue.getString("xLable")
                    )
                }

                val set = LineDataSet(values, name).apply {
                    this.valueFormatter = valueFormatter
                    this.highLightColor = valueLabelColor
                    this.setDrawHighlightIndicators(true)
                    this.circleColor = valueLabelColor
                    this.valueTextSize = 11f
                    this.setColors(valueLabelColor)
                    this.isHighlightEnabled = true
                }

                // For example, names A, B, A give sets [A1, B], labels [A, B] and twinSets {A1:
                // [A2]}.
                if (name in labels) {
                    // known label: attach as twin of the first set with that label
                    sets.firstOrNull { s -> s.label == name }?.let { first ->
                        twinSets.getOrPut(first) { mutableListOf() }
                            .add(set)
                    }
                } else {
                    // new label: add to both lists
                    labels.add(name)
                    sets.add(set)
                }
            }

        }


        // This mutable cell is captured by the x-axis formatter and updated by selectSet, so the
        // formatter always reads the most recently selected set.
        val currentDataset: Ref.ObjectRef<LineDataSet?> = Ref.ObjectRef()
        currentDataset.element = null

        val lineChart: LineChart = LineChart(context)
        lineChart.axisLeft.typeface = with(Config) { context.defaultTypeface }
        lineChart.axisRight.setDrawLabels(false)
        lineChart.description = null
        lineChart.legend.isEnabled = false
        lineChart.axisLeft.textSize = 11f
        lineChart.axisLeft.valueFormatter = valueFormatter
        lineChart.axisLeft.isGranularityEnabled = true

        lineChart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                // The label is the data of the first entry at this x in the selected set only, so
                // twins' labels are never consulted. The result is an empty string when nothing is
                // selected, no entry matches or the data is null.
                return currentDataset.element?.getEntriesForXValue(value)?.firstOrNull()?.data?.toString().orEmpty()
            }
        }

        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart.xAxis.labelRotationAngle = 90f
        lineChart.xAxis.typeface = with(Config) { context.defaultTypeface }
        lineChart.xAxis.setDrawLabels(true)
        lineChart.xAxis.setCenterAxisLabels(false)
        lineChart.xAxis.isGranularityEnabled = true
        lineChart.xAxis.textSize = 11f

        // A zero height with weight 1 lets the chart take whatever height remains after the
        // selector below it is measured.
        this.addView(
            lineChart,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
            ).apply {
                weight = 1f
            },
        )
        lineChart.invalidate()

        // With no datasets, the chart keeps no data and the selector list stays empty.
        if (sets.isNotEmpty()) {
            // The first set is preselected to match the adapter's initial selected position of 0.
            selectSet(currentDataset, twinSets, lineChart, this, sets.first())
        }

        val dataSetSelector: RecyclerView = RecyclerView(context)

        dataSetSelector.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
        ).apply {
            leftMargin = 16.dp
            rightMargin = 16.dp
        }
        this.addView(dataSetSelector, dataSetSelector.layoutParams)
        dataSetSelector.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        val adapter = DataSetViewAdapter(sets)
        // The callback index is an adapter position into sets; the adapter was built from this
        // same list, so the indices line up. The highlight is cleared before the swap so it does
        // not point into the previous data.
        adapter.selectCallback = {
            lineChart.highlightValue(null)
            selectSet(currentDataset, twinSets, lineChart, this, sets[it])
        }
        dataSetSelector.adapter = adapter

        return
    }

    private fun selectSet(
        currentDataset: Ref.ObjectRef<LineDataSet?>,
        twinSets: Map<LineDataSet, List<LineDataSet>>,
        lineChart: LineChart,
        view: PageLineChartView,
        dataSet: LineDataSet
    ) {
        // The selection is stored before the data is assigned, so axis labels drawn during the
        // refresh read the new set.
        currentDataset.element = dataSet
        val shownSets = mutableListOf<LineDataSet>()
        shownSets.add(dataSet)
        twinSets[dataSet]?.let { shownSets.addAll(it) }

        // A fresh LineData is built on every selection, holding the chosen set first and then its
        // twins.
        lineChart.data = LineData(shownSets)
        lineChart.invalidate()
        lineChart.notifyDataSetChanged()
        // The typeface is reapplied each time because each call creates a new LineData object.
        lineChart.lineData.setValueTypeface(with(Config) { view.context.defaultTypeface })
    }


    /**
     * Whatever height mode the parent passes, the height is treated as exact at the given size,
     * which the weighted chart layout relies on.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY))
    }

    class DataSetViewAdapter(
        val dataSets: List<ILineDataSet>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var selectCallback: ((Int) -> Unit)? = null
        /**
         * This starts at 0 to agree with the initial selectSet call on the first set.
         */
        private var _selectedPosition = 0
        private var selectedPosition
            get() = _selectedPosition
            set(value) {
                // Setting the same position does nothing. Otherwise the old and new rows are
                // rebound so their stroke, fill and strike-through refresh, and then the callback
                // receives the new index.
                val prev = selectedPosition
                if (prev == value) return
                _selectedPosition = value

                notifyItemChanged(prev)
                notifyItemChanged(selectedPosition)

                selectCallback?.invoke(selectedPosition)
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = AppCompatTextView(parent.context)

            val background  = GradientDrawable().apply {
                cornerRadius = 16.dpF
                setStroke(1.2.dp, Color.GRAY)
            }
            view.background = background
            // The strike-through is set at creation, but onBindViewHolder clears it and reapplies
            // it according to the selection, so the binding decides the final state.
            view.paintFlags = view.paintFlags + Paint.STRIKE_THRU_TEXT_FLAG

            view.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = 8.dp
                rightMargin = 8.dp
            }
            view.setPaddingHorizontal(16.dp)
            view.setPaddingVertical(6.dp)
            view.setTextColor(Color.BLACK)

            return object : RecyclerView.ViewHolder(view) { }
        }

        override fun getItemCount(): Int {
            return dataSets.size
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            val isSelected = (selectedPosition == position)
            val view = holder.itemView as TextView
            val dataSet = dataSets[position]

            view.text = dataSet.label
            // This cast relies on onCreateViewHolder having installed a GradientDrawable on every
            // row.
            val background = view.background as GradientDrawable
            // unselected items are struck through
            view.paintFlags = view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            if (!isSelected) {
                view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            background
                .apply {
                    // A selected row is outlined in the parsed "cPrimary" color, or in red_500
                    // when parsing yields null; unselected rows get a gray outline.
                    setStroke(
                        1.2.dp,
                        if (isSelected)
                            "cPrimary".parseColor() ?: R.color.red_500.resolveColor
                        else Color.GRAY
                    )
                    // A selected row is filled with its set's line color, which is the
                    // lineDashColor assigned as highLightColor.
                    setColor(
                        if (isSelected) dataSet.highLightColor else Color.TRANSPARENT
                    )
                }

            view.setOnClickListener {
                // The position is read when the click happens rather than captured at bind time,
                // so the row reports its current index.
                selectedPosition = holder.bindingAdapterPosition
            }
            if (isSelected) {
                // The text is white on a dark fill and black on a light one, keeping the label
                // readable against the set's color.
                view.setTextColor( if (ColorUtils.isDark(dataSet.highLightColor)) Color.WHITE else Color.BLACK )

            } else {
                view.setTextColor(Color.BLACK)
            }
        }
    }
}
