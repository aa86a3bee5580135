/*
 * Shows a scrollable list or grid in which every item is drawn from a view template, called a
 * pattern, picked by the item's patternId. initializeView reads patterns, items, grid count,
 * direction and distribution from the view data, then sets up a GridLayoutManager and attaches the
 * adapter. Once the adapter is attached, later calls return early. The adapter inflates each
 * template per view holder, the holder indexes its descendant views by id, and binding copies item
 * properties into those views as the pattern's dataMap says. Item clicks come from the item's
 * onClick or cycleAction.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.gson
import org.jallavex.dynamic.ui.PageContext
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.PageInflater
import org.jallavex.dynamic.ui.components.page.getFloat
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.strViewId
import org.jallavex.dynamic.ui.components.page.listAllViews
import org.jallavex.spreaded.utils.deepCopy
import org.jallavex.spreaded.utils.dp
import kotlin.math.max

class PageCycleView(page: Page, context: Context): JAPageParentView(page, context) {

    private val rv = RecyclerView(context)
    val isVertical: Boolean
        get() { return isVertical_ }
    /**
     * Stays true until initializeView reads a direction of 1.
     */
    private var isVertical_ = true
    private val adapter: CycleAdapter

    //Support for relative cycleView size if needed
    var distribution = 0f

    init {
        // The context must be a PageContext, because the inflater is built from it.
        adapter = CycleAdapter(this, PageInflater(context as PageContext), page)
        addView(rv, MATCH_PARENT, MATCH_PARENT)
    }

    override fun getViewContainer(): ViewGroup {
        return rv
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebinding makes onBindViewHolder compute item widths again from the new size.
        if(distribution > 0f) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun initializeView(viewData: Map<String, *>) {
        super.initializeView(viewData)

        // Stops a second initialization from rebuilding the patterns, the items and the layout
        // manager.
        if(rv.adapter == adapter) return

        (viewData["patterns"] as? List<Map<String, Any>>)?.let {
            // viewType numbers start at 1 in list order, so three patterns get 1, 2 and 3, which
            // getItemViewType later looks up.
            var idx = 1
            val patterns: MutableList<Pattern> = ArrayList()
            for(p in it) {
                patterns.add(
                    Pattern(
                        p.getString("patternId")!!,
                        idx++,
                        p["dataMap"] as List<Map<String, *>>,
                        p["view"] as Map<String, *>
                    )
                )
            }
            adapter.patterns = patterns
        }

        (viewData["items"] as? List<Map<String, Any>>)?.let {
            // Each item is copied into a mutable map.
            adapter.items = it.map { it.toMutableMap() }
        }

        val gridCount = viewData.getInt("gridCount", 1)!!

        distribution = viewData.getFloat("distribution", 0f) ?: 0f

        // direction 1 is horizontal
        isVertical_ = viewData.getInt("direction", 0)?.takeIf { it == 1 } == null

        // When more than one column is used, onCreateViewHolder makes items fill the main axis
        // instead of wrapping.
        adapter.hasGrid = gridCount > 1
        rv.layoutManager =
            GridLayoutManager(context, gridCount, if(isVertical_) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
        rv.adapter = adapter
    }

    class CycleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        // (viewID to view)
        val mappedViews = mutableMapOf<String, View>()

        /**
         * Only JAPageChildView and JAPageParentView descendants with a non-null strViewId are
         * recorded; when ids repeat, the later view replaces the earlier one.
         */
        fun init(pattern: Pattern) {
            mappedViews.clear()

            val views = mutableListOf<View>()
            itemView.listAllViews(views).forEach {
                (when (it) {
                    is JAPageChildView -> it.strViewId
                    is JAPageParentView -> it.strViewId
                    else -> null
                })?.also { id -> mappedViews[id] = it }
            }
        }
    }

    class CycleAdapter(
        private val cycleView: PageCycleView,
        private val inflater: PageInflater,
        private val page: Page
    ): RecyclerView.Adapter<CycleViewHolder>() {

        /**
         * Both must be set before the adapter is used, because reading an unset lateinit property
         * throws.
         */
        lateinit var patterns: List<Pattern>
        lateinit var items: List<Map<String, Any>>
        var hasGrid = true

        /**
         * first throws when no pattern matches, so every item's patternId must name a pattern.
         */
        private fun findPattern(viewType: Int) = patterns.first { it.viewType == viewType }
        private fun findPattern(patternId: String?) = patterns.first { it.patternId == patternId }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CycleViewHolder {

            val pattern = findPattern(viewType)
            // Each holder inflates from deepCopy() of the template rather than from the pattern's
            // own map.
            val view = pattern.view.deepCopy().let {
                inflater.inflateCycleViewItem(page, it, parent)
            }

            // Setting view's base bounds according to the orientation
            (view.layoutParams as? GridLayoutManager.LayoutParams
                ?: GridLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            .apply {
                // Vertical lists fill the width, horizontal lists fill the height, and the other
                // axis wraps unless there is a grid.
                if(cycleView.isVertical) {
                    width = MATCH_PARENT
                    height = if(hasGrid) MATCH_PARENT else WRAP_CONTENT
                } else {
                    height = MATCH_PARENT
                    width = if(hasGrid) MATCH_PARENT else WRAP_CONTENT
                }

                (pattern.view["margin"] as? Map<String, Any>)?.let {
                    // Margins are given in dp under top, bottom, lead and trail; a missing key
                    // sets 0.
                    topMargin = it.getInt("top")?.dp ?: 0
                    bottomMargin = it.getInt("bottom")?.dp ?: 0
                    marginStart = it.getInt("lead")?.dp ?: 0
                    marginEnd = it.getInt("trail")?.dp ?: 0
                }
                // Negative values are kept as they are, so -1 stays MATCH_PARENT; positive values
                // go through dp, so 100 becomes 100.dp. Both override the defaults set by
                // orientation above.
                pattern.view.getInt("width")?.let { width = it.takeIf { it < 0 }?: it.dp }
                pattern.view.getInt("height")?.let { height = it.takeIf { it < 0 }?: it.dp }
            }.also { view.layoutParams = it }

            return CycleViewHolder(view).also { it.init(pattern) }
        }

        override fun getItemViewType(position: Int): Int {
            // The patternId is resolved to the viewType number assigned in initializeView.
            return findPattern(items[position].getString("patternId")).viewType
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: CycleViewHolder, position: Int) {
            val item = items[position]

            if (cycleView.distribution > 0f && !cycleView.isVertical) {
                // For example, a width of 1080 px with distribution 0.5 gives 540 px items. If the
                // view is not measured yet, the width stays as it is until onSizeChanged rebinds.
                val totalWidth = max(cycleView.measuredWidth, cycleView.width)
                if(totalWidth > 0) {
                    holder.itemView.layoutParams.width =
                            (totalWidth * cycleView.distribution).toInt()
                }
            }

            val pattern = findPattern(holder.itemViewType)

            // Each dataMap entry links an item's dataProperty to the viewProperty of the view with
            // that viewID, and can also route the value into an action by actionID.
            pattern.data.forEach {
                val id = it.getString("viewID")
                holder.mappedViews[id]?.also { mappedView ->
                    val value = item[it["dataProperty"]]
                    if(mappedView is JAPageChildView) {
                        it.getString("actionID").also { actionId ->
                            if(!actionId.isNullOrBlank()) {
                                (mappedView.viewData?.get("actions") as? List<Map<String, Any>>)
                                ?.forEach { action ->
                                    if(actionId == action.getString("actionID")) {
                                        // The actionID stays, so a recycled holder bound to
                                        // another item writes that item's value here again.
                                        (action as MutableMap<String, Any>)[it.getString("viewProperty")!!] = value ?: ""
                                    }
                                }
                            }
                        }

                        // The view is reinitialized with a fresh map made of its own viewData plus
                        // the bound property. This is why the view property is skipped when an
                        // actionID took the value.
                        mappedView.initializeView(page, mutableMapOf<String, Any?>().also { map ->
                            mappedView.viewData?.also { map.putAll(it) }

                            if(it.getString("actionID").isNullOrBlank()) {
                                map[it.getString("viewProperty")!!] = value
                            }

                            (map.get("actions") as? String)?.also { map["actions"] = gson.fromJson<List<Map<String, Any>>>(map.getString("actions"), object : TypeToken<List<Map<String, Any>>>(){}.type) }
                        })
                    }
                }
            }

            mutableMapOf<String, Any?>().also {
                // onClick takes precedence over cycleAction; if neither is set, binding ends here
                // with the handler of an earlier item dropped and only the view's own actions
                // bound.
                if(item["onClick"] != null) it["actions"] = item["onClick"]
                else if(item["cycleAction"] != null) it["actions"] = item["cycleAction"]
                else {
                    // Clearing the listener means a recycled holder does not keep the previous
                    // item's click handler.
                    holder.itemView.setOnClickListener(null)
                    (holder.itemView as JAPageChildView).handleClick()
                    return
                }

                // String actions are parsed with Gson so that handleClick always gets a list of
                // maps.
                if(it["actions"] is String) {
                    it["actions"] = gson.fromJson(it.getString("actions"), object : TypeToken<List<Map<String, Any>>>(){}.type)
                }
            }.also {
                (holder.itemView as JAPageChildView).handleClick(it)
            }
        }

    }

    /**
     * Holds one template: its id, the viewType it was numbered with, its dataMap bindings and its
     * view definition map.
     */
    data class Pattern(
        val patternId: String,
        val viewType: Int,
        val data: List<Map<String, *>>,
        val view: Map<String, *>)
}
