package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.gson
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getBoolean
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.pageContext
import org.jallavex.spreaded.utils.dp

/**
 * A simple horizontal or vertical stack view that contains other
 * `JAPageChildView` instances. Can optionally be scrollable and supports
 * simple "pose" weighting to distribute child sizes.
 */
class PageStackView(page: Page, context: Context) : JAPageParentView(page, context) {

    /** Internal container view that holds child components. */
    private val ll: LinearLayoutCompat = LinearLayoutCompat(context)

    /** If true this stack behaves like a slider (childs sized equally and scrollable). */
    private var isSlider: Boolean = false

    /** Per-child weighting information supplied by the schema (if any). */
    private var poseChildren: List<StackPose>? = null

    /** Whether child heights have been explicitly set for measurement. */
    private var childHeightSet: Boolean = false

    init {
        // Centered gravity holds until initializeView sets the final gravity.
        ll.gravity = Gravity.CENTER_HORIZONTAL
    }

    /** Returns true when this stack is operating in slider mode. */
    fun isSlider(): Boolean = isSlider

    /** Returns the inner linear container used to host child views. */
    override fun getViewContainer(): ViewGroup = ll

    /**
     * Configures orientation, alignment, scrolling and pose parameters from
     * `viewData`. May wrap the internal container in a scroll view when needed.
     */
    override fun initializeView(viewData: Map<String, *>) {
        super.initializeView(viewData)
        // Once the container has been attached, a repeated call must not add it again or wrap it
        // in a second scroll view.
        if (ll.parent != null) return

        val orientation = viewData.getInt("orientation") // default: vertical
        // Only orientation 1 is horizontal; a missing value or any other value gives vertical.
        ll.orientation = if (orientation == 1) LinearLayoutCompat.HORIZONTAL else LinearLayoutCompat.VERTICAL
        ll.gravity = Gravity.CENTER

        viewData.getInt("alignment")?.also {
            when(it) {
                // Alignment 0 puts children at the start of the cross axis and 1 at the end.
                0 -> ll.gravity = if (ll.orientation == LinearLayoutCompat.HORIZONTAL) Gravity.TOP else Gravity.START
                1 -> ll.gravity = if (ll.orientation == LinearLayoutCompat.HORIZONTAL) Gravity.BOTTOM else Gravity.END
                // any other value keeps the centered gravity
            }
        }

        // The "scrollable" flag is read once here so slider mode can depend on it; slider mode
        // needs at least two pose entries, all with the same positive weight, e.g. 1, 1, 1.
        val becomeScrollable = viewData.getBoolean("scrollable") == true
        val poseChildren = viewData["pose"] as? List<*>
        if (!poseChildren.isNullOrEmpty()) {
            // Pose entries are round-tripped through JSON so the raw maps from the schema become
            // StackPose objects.
            this.poseChildren = gson.fromJson(gson.toJson(poseChildren), object : TypeToken<List<StackPose>>() {}.type)
            isSlider = becomeScrollable && this.poseChildren!!.run {
                size > 1 && all { it.weight > 0F && it.weight == this[0].weight }
            }
        }

        if (viewData.getBoolean("scrollable") == true) {
            if (ll.orientation == LinearLayoutCompat.VERTICAL) {
                NestedScrollView(context).also {
                    it.addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                }
            } else {
                HorizontalScrollView(context).also {
                    it.addView(ll, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                }
            }
        } else {
            addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Adds `child` to the appropriate container and applies constraint or
     * linear layout parameters depending on hosting context.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Children other than the container or its scroll wrapper are redirected into the inner
        // linear layout and centered.
        if (child != ll && child != ll.parent) {
            getViewContainer().addView(child, index, LinearLayoutCompat.LayoutParams(params).apply {
                gravity = Gravity.CENTER
            })
        } else {
            // The inner container, or the scroll view wrapping it, fills this view only on a
            // top-level page outside a dialog; in every other case it gets MATCH_PARENT width,
            // WRAP_CONTENT height, and is pinned to the top.
            val asPage = this.parent !is JAPageParentView
            val dialogView = this.context.pageContext!!.isDialogView()
            // The container is still unattached (no parent yet) when it is itself being added.
            val viewContainerHasParent = getViewContainer().parent.let { it != null && it != this }
            if (asPage && ((viewContainerHasParent && child == getViewContainer().parent) || (!viewContainerHasParent && child == getViewContainer())) && !dialogView) {
                super.addView(child, index, ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            } else {
                super.addView(child, index, ConstraintLayout.LayoutParams(0, 0).apply {
                    width = LayoutParams.MATCH_PARENT
                    height = LayoutParams.WRAP_CONTENT
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                })
            }
        }
    }

    /**
     * Configures a child view from its `data` map and registers it as a child
     * of this stack. Applies width/height and optional pose weighting.
     */
    override fun addChildView(data: Map<String, *>, view: View) {
        val viewID: String? = data.getString("viewID")
        val direction = if (ll.orientation == LinearLayoutCompat.VERTICAL) LinearLayoutCompat.VERTICAL else LinearLayoutCompat.HORIZONTAL
        val params = LinearLayoutCompat.LayoutParams(
            if (direction == LinearLayoutCompat.VERTICAL) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        val width = data.getInt("width") ?: 0
        val height = data.getInt("height") ?: 0
        // An explicit size applies only when both width and height are positive; either one alone
        // is ignored.
        if (width > 0 && height > 0) {
            params.width = width.dp
            params.height = height.dp
        }
        // This value only stays true while it starts true and every child has a positive height.
        childHeightSet = childHeightSet && height > 0
        view.layoutParams = params

        if (!viewID.isNullOrBlank()) {
            val pose: StackPose? = poseChildren?.firstOrNull { it.viewId == viewID }
            // A matching pose weight replaces the size set above, with 0 along the stack direction
            // so the weight decides the size.
            pose?.takeIf { it.weight > 0 }?.also {
                view.layoutParams = LinearLayoutCompat.LayoutParams(
                    if (direction == LinearLayoutCompat.VERTICAL) LayoutParams.MATCH_PARENT else 0,
                    if (direction == LinearLayoutCompat.HORIZONTAL) LayoutParams.MATCH_PARENT else 0,
                    it.weight
                )
            }
        }

        super.addChildView(data, view)
    }

    /**
     * Converts weight distributions into explicit child sizes so the inner
     * linear layout can lay out weighted children correctly when measured.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // In slider mode each weighted child gets the full parent size minus its margins, so every
        // page fills the viewport; the weight is then cleared to 0 so this runs only once per
        // child.
        if (isSlider) getViewContainer().children.forEach {
            val params = (it.layoutParams as LinearLayoutCompat.LayoutParams)
            if (params.weight != 0F) {
                if (ll.orientation == LinearLayoutCompat.VERTICAL) {
                    params.height = (heightSize - (params.topMargin + params.bottomMargin)).let { size ->
                        if (isSlider) size else (size * params.weight).toInt()
                    }
                } else {
                    params.width = (widthSize - (params.leftMargin + params.rightMargin)).let { size ->
                        if (isSlider) size else (size * params.weight).toInt()
                    }
                }
                params.weight = 0F
            }
        } else if (getViewContainer().children.sumOf { (it.layoutParams as LinearLayoutCompat.LayoutParams).weight.toDouble() }.toFloat() < 9F) {
            // weights summing below 9 are turned into explicit sizes
            getViewContainer().children.forEach {
                val params = (it.layoutParams as LinearLayoutCompat.LayoutParams)
                if (params.weight != 0F) {
                    if (ll.orientation == LinearLayoutCompat.VERTICAL) {
                        params.height =
                            ((heightSize - params.topMargin - params.bottomMargin) * params.weight).toInt()
                    } else {
                        params.width =
                            ((widthSize - params.leftMargin - params.rightMargin) * params.weight).toInt()
                    }
                    params.weight = 0F
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Parsed representation of a child pose: the `viewId` used to match a
     * child's `viewID` and the `weight` value used for weighting.
     */
    private data class StackPose(@SerializedName("viewID") val viewId: String, @SerializedName("weight") val weight: Float)
}
