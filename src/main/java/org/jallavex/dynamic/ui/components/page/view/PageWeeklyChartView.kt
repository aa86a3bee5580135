/*
 * Builds a weekly grid from a page-data map: a fixed row of day headers above a vertical scroller
 * that holds one block per person, where each cell shows that person's flow for a day.
 * initializeView first parses data["chart"]["list"] into WeekHeader and WeekMatrix values, then
 * builds the whole view tree in code in one pass. Header timestamps act as keys into each matrix's
 * flows map, so a cell is filled only when that person's day list carries the same timestamp as
 * the header. Tapping a cell opens a page through the context's pageContext, and the target page
 * depends on whether the cell holds a flow.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView

import com.google.gson.annotations.SerializedName

import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.databinding.FlowViewBinding
import org.jallavex.dynamic.gson
import org.jallavex.dynamic.ui.pageContext
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getLong
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.parseColor
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.Truss2
import org.jallavex.spreaded.utils.dp
import org.jallavex.spreaded.utils.resolveColor

import kotlin.math.max

/**
 * Background handling is delegated to HasDynamicBGImpl, which is where loadBackgroundFrom, called
 * at the start of initializeView, comes from.
 */
@SuppressLint("ViewConstructor")
class PageWeeklyChartView(context: Context) : FrameLayout(context),
    JAPageChildView,
    HasDynamicBG by HasDynamicBGImpl() {
        
    override var parent: JAPageParentView? = null
    override var viewData: Map<String, *>? = null

    /**
     * One flow in a day cell. Gson fills it from a map that is first serialized back to JSON, so
     * the SerializedName keys decide which input key feeds each field.
     */
    data class WeekFlow(
        @SerializedName("flowID")
        var flowID: Int,
        @SerializedName("processName")
        var processName: String,
        @SerializedName("processColor")
        var processColor: String,
        @SerializedName("processID")
        var processID: String,
        @SerializedName("orderName")
        var orderName: String?,
        @SerializedName("orderID")
        var orderID: String,
        @SerializedName("isFinished")
        var isFinished: Int,
        @SerializedName("isAccepted")
        var isAccepted: Int
    )

    /**
     * One day column; timestamp is the key used to look up that day's flows in every WeekMatrix,
     * and it is sent as actionDate when a cell in that column is tapped.
     */
    data class WeekHeader(
        val dayName: String,
        val persianDate: String,
        val timestamp: Long
    )

    /**
     * One person's block; flows maps a day timestamp to that day's flows in input order, and a
     * flow's index in its list picks the grid row it lands in.
     */
    data class WeekMatrix(
        val name: String,
        val phone: String,
        val serventId: String,
        val flows: Map<Long, List<WeekFlow>>
    ) {
        /**
         * Lazy, so it is computed on first read during view building, after initializeView has
         * filled the mutable map passed as flows. For example, day lists of sizes 2, 0 and 5 give
         * 5, and an empty map gives 0.
         */
        val maxFlowCount: Int by lazy {
            flows.entries.fold(0) { max, other ->
                maxOf(max, other.value.size)
            }
        }
    }
    
    /**
     * Each call adds a new child tree and removes nothing, so it expects to run once per view.
     */
    override fun initializeView(page: Page, data: Map<String, *>) {
        // Load background properties
        loadBackgroundFrom(this, data as Map<String, Any>)

        // headers gets at most seven entries, taken from the first day lists seen; matrices keeps
        // the input order of the people.
        val headers = ArrayList<WeekHeader>()
        val matrices = ArrayList<WeekMatrix>()
        (data["chart"] as? Map<*, *>)?.let {
            // Each entry is one person. If chart or list is missing or is not the expected type,
            // both lists stay empty and only the header spacer and an empty scroller are built.
            val listData: List<Map<String, *>>? = it["list"] as? List<Map<String, *>>
            if (listData != null) {
                listData.forEach { listDataObj ->
                    val name = listDataObj.getString("name")
                    val phone = listDataObj.getString("phone")
                    val serventId = listDataObj.getString("serventID")

                    val serventList: List<Map<String, *>>? = listDataObj["serventList"] as? List<Map<String, *>>
                    // An entry with no day list adds no matrix at all, and its name, phone and
                    // serventID are not checked.
                    if (serventList.isNullOrEmpty()) return@forEach
                    val flows = mutableMapOf<Long, List<WeekFlow>>()
                    // name, phone and serventID must be present at this point, otherwise the !!
                    // throws and initializeView stops.
                    WeekMatrix(name!!, phone!!, serventId!!, flows).let { weekMatrix ->
                        serventList.forEach { day ->

                            val timestamp = day.getLong("timestamp")!!

                            // Headers are taken from day lists in input order until seven exist.
                            // If the first person lists five days, two more come from the next
                            // person's list, even if those days repeat earlier ones. dayName and
                            // persianDate are required whenever a header is taken.
                            if (headers.size != 7) headers += WeekHeader(
                                dayName = day.getString("dayName")!!,
                                persianDate = day.getString("persianDate")!!,
                                timestamp = timestamp,
                            )

                            val flowListData: List<Map<*, *>>? = day["flowList"] as? List<Map<*, *>>
                            if (flowListData != null) {
                                // A repeated timestamp within one person's list replaces the
                                // earlier day's flows.
                                flows[timestamp] = flowListData.map { map ->
                                    gson.fromJson(gson.toJson(map), WeekFlow::class.java)
                                }
                            } else {
                                // A day without flowList still gets an entry, an empty list, so
                                // its cells render empty.
                                flows[timestamp] = listOf()
                            }
                        }
                        matrices += weekMatrix
                    }
                }
            }
        }

        println(matrices)

        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Forced left-to-right so the day columns keep input order and stay aligned with the
            // body under a right-to-left locale too.
            layoutDirection = View.LAYOUT_DIRECTION_LTR

            // Add header row for each date
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL

                // This weight-1 spacer sits above the body's weight-1 name column, and the headers
                // share the rest of the width like the body's weight-7 cell column. The two line
                // up only with exactly seven headers. With five, for example, each header takes
                // 1/6 of the width but each body cell takes 7/40.
                addView(Space(context), LinearLayout.LayoutParams(
                    0, 0,
                    1f
                ))

                headers.forEach { header ->
                    addView(TextView(context).apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
                        setTypeface(typeface, Typeface.BOLD)
                        gravity = Gravity.CENTER
                        setTextColor(Color.BLACK)
                        // Two-line label: the day name, then the date in gray at normal weight and
                        // 95% size.
                        text = Truss2()
                            .append(header.dayName)
                            .append("\n")
                            .pushSpan(ForegroundColorSpan(Color.GRAY))
                                .pushSpan(StyleSpan(Typeface.NORMAL))
                                .pushSpan(RelativeSizeSpan(.95f))
                                .append(header.persianDate)
                            .popSpan()
                            .build()
                    }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    ))
                }
            }.also {
                addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }

            NestedScrollView(context).apply {
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(4.dp, 0, 4.dp, 0)
                }.also { content ->
                    val inflater = LayoutInflater.from(context)
                    // For each matrix
                    matrices.forEach matrixLoop@ { matrix ->
                        // Create a horizontal LinearLayout to hold the matrix name and flows
                        LinearLayout(context).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL

                            // Add matrix name view
                            addView(TextView(context).apply {
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f)
                                setTypeface(typeface, Typeface.BOLD)
                                gravity = Gravity.CENTER
                                setTextColor(Color.BLACK)
                                text = matrix.name
                            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f
                            ))

                            // Create a vertical LinearLayout for flows
                            LinearLayout(context).apply {
                                orientation = LinearLayout.VERTICAL
                            }.also { column ->
                                // One row per flow index, at least four rows
                                val repeats = max(matrix.maxFlowCount, 4)
                                // There are always at least four rows, so a person whose busiest
                                // day has two flows still gets four rows of tappable cells, while
                                // a person with six gets six.
                                for (i in 0 until repeats) {
                                    // Create a horizontal LinearLayout holding one cell per day
                                    LinearLayout(context).apply {
                                        // Each row gets one cell per header, not per entry in
                                        // matrix.flows, so every row has the same column count
                                        // even when this person lacks a day.
                                        orientation = LinearLayout.HORIZONTAL
                                    }.also { row ->
                                        // One cell per day, showing that day's flow at this index
                                        headers.forEach dayLoop@ { header ->
                                            FlowViewBinding.inflate(inflater, row, true).apply {
                                                (root.layoutParams as LinearLayout.LayoutParams).weight = 1f
                                                // Every cell first gets a listener that opens
                                                // app/setFlowForm for this person and day. For a
                                                // cell that holds a flow, this listener is replaced
                                                // further down, so only empty cells keep it.
                                                mainBox.setOnClickListener {
                                                    this@PageWeeklyChartView.context.pageContext?.goToPage(
                                                        "app/setFlowForm",
                                                        bundleOf(
                                                            "data" to bundleOf(
                                                                "serventID" to matrix.serventId,
                                                                "actionDate" to header.timestamp.toString(),
                                                            )
                                                        ),
                                                        emptyList(),
                                                        false
                                                    )
                                                }

                                                // Takes the flow at row i of this day, if there is
                                                // one. A missing day or a list with i or fewer items
                                                // ends this cell here and leaves the inflated layout
                                                // unstyled. With three flows on a day, for example,
                                                // rows 3 and up in that column stay empty.
                                                val flow = matrix.flows.get(header.timestamp)
                                                    ?.getOrNull(i)
                                                    ?: return@dayLoop

                                                mainBox.apply {
                                                    // A processColor that parseColor cannot read falls
                                                    // back to white.
                                                    val color = flow.processColor.parseColor()
                                                    text = flow.orderName
                                                    setBackgroundColor(color ?: Color.WHITE)
                                                }
                                                smallBoxBottom.apply {
                                                    // An isAccepted of 1 shows green, 2 shows red, and
                                                    // any other value shows gray.
                                                    setBackgroundColor(when(flow.isAccepted) {
                                                        1 -> R.color.green_500.resolveColor
                                                        2 -> R.color.red_500.resolveColor
                                                        else -> R.color.gray_500.resolveColor
                                                    })
                                                }
                                                smallBoxTop.apply {
                                                    // An isFinished of 0 shows red and every other value
                                                    // shows green, independent of the acceptance box
                                                    // below it.
                                                    setBackgroundColor(when(flow.isFinished) {
                                                        0 -> R.color.red_500.resolveColor
                                                        else -> R.color.green_500.resolveColor
                                                    })
                                                }
                                                
                                                // This replaces the earlier listener, so a filled
                                                // cell opens app/getOrderFlowManager instead, with
                                                // the flow's orderID added to the same person and
                                                // date.
                                                mainBox.setOnClickListener {
                                                    this@PageWeeklyChartView.context.pageContext?.goToPage(
                                                        "app/getOrderFlowManager",
                                                        bundleOf(
                                                            "data" to bundleOf(
                                                                "serventID" to matrix.serventId,
                                                                "actionDate" to header.timestamp.toString(),
                                                                "orderID" to flow.orderID
                                                            )
                                                        ),
                                                        emptyList(),
                                                        false
                                                    )
                                                }
                                            }
                                        }
                                    }.also {
                                        column.addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                    }
                                }
                            }.also {
                                // Weight 7 against the name's weight 1 puts the cells under the
                                // headers, which sit next to a weight-1 spacer.
                                addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                                    7f
                                ))
                            }
                        }.also {
                            content.addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            // A 48dp gap follows every person block, including the last one.
                            content.addView(Space(context), 0, 48.dp)
                        }
                    }
                }.also {
                    addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
            }.also {
                // Height 0 with weight 1 gives the scroller all the height left below the header
                // row, so only the body scrolls and the headers stay in place.
                addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f).apply {
                    topMargin = 16.dp
                })
            }

            // Add the main matrix layout to the root view
            this@PageWeeklyChartView.addView(this, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }
    }
}
