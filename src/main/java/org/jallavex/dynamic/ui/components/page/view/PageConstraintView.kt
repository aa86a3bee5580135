/*
 * Lays out a page's children with ConstraintLayout parameters, driven by a "pose" list in the
 * page's view data. As each child is added, addChildView gives it a numeric view id and maps its
 * "viewID" string to that id. After inflation, childrenInflated walks the pose entries, resolves
 * the target view and its anchors through that map, and turns keys such as "lead2trail" or
 * "bottom2top" into constraints and margins. Children must be added before childrenInflated runs,
 * because pose references resolve only through ids already mapped. onMeasure adds a fallback for
 * children pinned to the parent's top and bottom when this container measures zero height.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.UNSET
import androidx.core.view.children
import kotlin.math.abs
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getBoolean
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.spreaded.utils.dp

class PageConstraintView(page: Page, context: Context) : JAPageParentView(page, context) {

    /**
     * Maps each child's "viewID" string to the numeric id set in addChildView. Pose entries use it
     * to find both their target view and the views they anchor to, and a repeated viewID
     * overwrites the earlier mapping.
     */
    private val mappedId = mutableMapOf<String, Int>()
    private val cacheParams = mutableMapOf<String, ConstraintLayout.LayoutParams>()

    /**
     * The container is this view, so index lookups and child iteration run on its own children.
     */
    override fun getViewContainer(): ViewGroup {
        return this
    }

    override fun generateParamsFor(
        data: Map<String, *>,
        view: View,
    ): ViewGroup.MarginLayoutParams {
        // Every child starts full width with wrapped height, whatever its data; pose entries
        // refine this later in childrenInflated.
        return ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    override fun addChildView(
        data: Map<String, *>,
        view: View,
    ) {
        super.addChildView(data, view)
        // PARENT_ID is 0, so adding 1 keeps child ids apart from the parent anchor; the third
        // child, at index 2, gets id 3.
        val expectedId = getViewContainer().indexOfChild(view) + 1
        view.id = expectedId
        // The "!!" makes a child whose data lacks "viewID" throw here.
        mappedId[data.getString("viewID")!!] = expectedId
    }

    /**
     * One anchor entry of a pose. A null toId leaves the anchor untouched, a blank one means the
     * parent, and constant is a margin that is never negative.
     */
    private data class ConstraintParams(
        val toId: String?,
        val centerX: Boolean?,
        val centerY: Boolean?,
        val constant: Int,
    )

    /**
     * Returns null when the key is absent or its value is not a map. The constant defaults to 0
     * and is made absolute, so -8 becomes 8.
     */
    private fun Map<String, Any>.getConstraintParams(key: String): ConstraintParams? {
        return when {
            !containsKey(key) -> null
            else -> (get(key) as? Map<String, Any>)?.run {
                ConstraintParams(
                    toId = getString("to"),
                    centerX = getBoolean("centerX"),
                    centerY = getBoolean("centerY"),
                    constant = abs(getInt("constant", 0)!!),
                )
            }
        }
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The fallback runs only when the container collapsed to zero height.
        if (measuredHeight > 0) {
            return
        }

        getViewContainer().children.forEach {
            val params = (it.layoutParams as ConstraintLayout.LayoutParams)

            if (params.topToTop != PARENT_ID || params.bottomToBottom != PARENT_ID) {
                return@forEach
            }

            // Only MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass this check; fixed heights are
            // kept.
            if (params.height >= 0) {
                return@forEach
            }

            params.height = WRAP_CONTENT
            // Setting layoutParams requests another layout, so the wrapped height applies on the
            // next pass, not the current one.
            it.layoutParams = params
        }
    }

    override fun childrenInflated() {
        super.childrenInflated()

        // Each pose entry is a map describing one child's constraints, keyed by that child's
        // "viewID".
        val pose = viewData?.get("pose") as? List<Map<String, Any>>

        if (pose.isNullOrEmpty()) {
            return
        }

        pose.forEach {
            // Entries with no viewID, an unmapped viewID, or no child carrying that id are skipped
            // silently.
            val viewId = it.getString("viewID") ?: return@forEach
            val currentViewId = (mappedId[viewId] ?: return@forEach)
            val targetView = getViewContainer().children.find { it.id == currentViewId } ?: return@forEach

            // Existing ConstraintLayout params are edited in place, so constraints from
            // generateParamsFor persist; plain margin params are copied, which keeps their
            // margins.
            val params =
                when (val rootParams = targetView.layoutParams) {
                    is ConstraintLayout.LayoutParams -> rootParams
                    is ViewGroup.MarginLayoutParams -> ConstraintLayout.LayoutParams(rootParams)
                    else -> ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                }

            // Without an explicit top2top, the top-to-top constraint is cleared
            if (!it.containsKey("top2top")) {
                params.topToTop = UNSET
            }

            // Centering pins start and end to the parent, and the flag feeds the width rules
            // below.
            val centerX =
                if (it.getBoolean("centerX") == true) {
                    params.startToStart = PARENT_ID
                    params.endToEnd = PARENT_ID
                    true
                } else {
                    false
                }
            val centerY =
                if (it.getBoolean("centerY") == true) {
                    params.topToTop = PARENT_ID
                    params.bottomToBottom = PARENT_ID
                    true
                } else {
                    false
                }

            // These record whether a start or end anchor was given, for the one-sided width rule
            // near the end.
            var wEndSet = false
            var wStartSet = false

            // Anchor blocks run in a fixed order, so a later block overwrites a constraint an
            // earlier one set. For example, centerY in top2top replaces its own toId.
            it.getConstraintParams("trail2trail")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.endToEnd = PARENT_ID
                    } else {
                        // An unknown viewID resolves to UNSET, so the constraint is cleared
                        // rather than pinned to the parent.
                        params.endToEnd = mappedId[it] ?: UNSET
                    }
                    wEndSet = true
                }
                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                // Constants add to the existing margin, so trail2trail 4 and trail2lead 6 both add
                // to marginEnd.
                if (it.constant > 0) {
                    params.marginEnd += it.constant.dp
                }
            }

            // Ties this view's end to the other view's start, which places it before that view
            // horizontally.
            it.getConstraintParams("trail2lead")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.endToStart = PARENT_ID
                    } else {
                        params.endToStart = mappedId[it] ?: UNSET
                    }
                    wEndSet = true
                }
                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                if (it.constant > 0) {
                    params.marginEnd += it.constant.dp
                }
            }

            // Mirrors the trailing blocks on the start side and sets wStartSet instead of wEndSet.
            it.getConstraintParams("lead2lead")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.startToStart = PARENT_ID
                    } else {
                        params.startToStart = mappedId[it] ?: UNSET
                    }
                    wStartSet = true
                }
                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                if (it.constant > 0) {
                    params.marginStart += it.constant.dp
                }
            }

            it.getConstraintParams("lead2trail")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.startToEnd = PARENT_ID
                    } else {
                        params.startToEnd = mappedId[it] ?: UNSET
                    }
                    wStartSet = true
                }
                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                if (it.constant > 0) {
                    params.marginStart += it.constant.dp
                }
            }

            // Presence of this key also prevents the topToTop reset above.
            it.getConstraintParams("top2top")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.topToTop = PARENT_ID
                    } else {
                        params.topToTop = mappedId[it] ?: UNSET
                    }
                }
                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                if (it.centerY == true) {
                    params.topToTop = PARENT_ID
                    params.bottomToBottom = PARENT_ID
                }

                if (it.constant > 0) {
                    params.topMargin += it.constant.dp
                }
            }

            // Places this view below its anchor. Its constant adds to the same topMargin as
            // top2top.
            it.getConstraintParams("top2bottom")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.topToBottom = PARENT_ID
                    } else {
                        params.topToBottom = mappedId[it] ?: UNSET
                    }
                }

                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                if (it.centerY == true) {
                    params.topToTop = PARENT_ID
                    params.bottomToBottom = PARENT_ID
                }

                if (it.constant > 0) {
                    params.topMargin += it.constant.dp
                }
            }

            it.getConstraintParams("bottom2bottom")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.bottomToBottom = PARENT_ID
                    } else {
                        params.bottomToBottom = mappedId[it] ?: UNSET
                    }
                }
                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                if (it.centerY == true) {
                    params.topToTop = PARENT_ID
                    params.bottomToBottom = PARENT_ID
                }

                // Since constant is already non-negative, a zero constant adds nothing, matching
                // the guarded blocks.
                params.bottomMargin += abs(it.constant).dp
            }

            // Places this view above its anchor, sharing bottomMargin with bottom2bottom.
            it.getConstraintParams("bottom2top")?.let {
                it.toId?.let {
                    if (it.isBlank()) {
                        params.bottomToTop = PARENT_ID
                    } else {
                        params.bottomToTop = mappedId[it] ?: UNSET
                    }
                }
                if (it.centerX == true) {
                    params.leftToLeft = PARENT_ID
                    params.rightToRight = PARENT_ID
                }

                if (it.centerY == true) {
                    params.topToTop = PARENT_ID
                    params.bottomToBottom = PARENT_ID
                }

                if (it.constant > 0) {
                    params.bottomMargin += it.constant.dp
                }
            }

            (targetView as? JAPageChildView)?.viewData?.let {
                // Positive sizes go through dp; 0, -1 and -2 pass unchanged, so 0 gives
                // ConstraintLayout's match-constraint sizing.
                it.getInt("androidW")?.let {
                    params.width = if (it > 0) it.dp else it
                }

                it.getInt("androidH")?.let {
                    params.height = if (it > 0) it.dp else it
                }
            }

            // An unsized, uncentered view pinned to both parent sides fills the width instead
            if (params.width != WRAP_CONTENT &&
                params.startToStart == PARENT_ID && params.endToEnd == PARENT_ID && !centerX &&
                params.width <= 0
            ) {
                // Example: androidW 0 with blank lead2lead and trail2trail and no centerX gives
                // MATCH_PARENT and clears both parent anchors.
                if (!centerX && params.width <= 0) {
                    params.width = MATCH_PARENT
                    params.startToStart = UNSET
                    params.endToEnd = UNSET
                } else if (centerX && params.width <= 0) {
                    params.width = WRAP_CONTENT
                }
            }

            // An unsized, uncentered view pinned to parent top and bottom follows its width mode
            if (params.height != WRAP_CONTENT && params.topToTop == PARENT_ID &&
                params.bottomToBottom == PARENT_ID && !centerY &&
                params.height <= 0
            ) {
                // Example: a view pinned top and bottom to the parent with height 0 becomes
                // MATCH_PARENT when its width is MATCH_PARENT, else WRAP_CONTENT.
                params.height = if (params.width == MATCH_PARENT) MATCH_PARENT else WRAP_CONTENT
            }

            // A view constrained on only one horizontal side wraps its width
            if (wEndSet != wStartSet && params.width == MATCH_PARENT) {
                // Example: only lead2lead given, with the default MATCH_PARENT width, gives
                // WRAP_CONTENT, so the view hugs its single anchor.
                params.width = WRAP_CONTENT
            }

            // Reassignment is required for the copied params built above and triggers a layout
            // request for the edited ones.
            targetView.layoutParams = params
            targetView.requestLayout()
            // Marking the view as needing layout makes the new constraints apply even if a layout
            // pass is already under way.
            targetView.forceLayout()
        }
    }
}
