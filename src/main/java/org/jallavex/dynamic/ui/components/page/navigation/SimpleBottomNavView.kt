/*
 * Draws a row of equal-width tab items from a TabBar and keeps one item tinted as selected.
 * inflateFromTabBar rebuilds every item and then paints the stored currentPosition. A click on an
 * item first repaints the selection through changeSelectedItem and then calls the listener with
 * the item's index and page. applyStyle handles background, stroke, corners, elevation and margins
 * apart from the items and can be called on its own.
 */
package org.jallavex.dynamic.ui.components.page.navigation

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.jallavex.dynamic.R
import org.jallavex.dynamic.data.model.TabBar
import org.jallavex.dynamic.data.model.TabBarPage
import org.jallavex.dynamic.data.model.TabStyle
import org.jallavex.dynamic.imageLink
import org.jallavex.dynamic.ui.components.page.parseColor
import org.jallavex.spreaded.utils.ImageLoader
import org.jallavex.spreaded.utils.dp

/**
 * The tab bar of a tab-mode page screen: one item (icon, title, badge) per page of the tab bar.
 * The selected item takes the theme's cTabSelectedItem colour, the others cTabNormalItem.
 */
class SimpleBottomNavView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var pages: List<TabBarPage> = emptyList()
    /**
     * Only stored by setCurrentPosition and read when items are rebuilt, so changing it after
     * inflateFromTabBar does not repaint anything; changeSelectedItem does.
     */
    private var currentPosition = 0
    private var navItemClickListener: ((Int, TabBarPage) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun setNavItemClickListener(listener: (position: Int, item: TabBarPage) -> Unit) {
        navItemClickListener = listener
    }

    fun inflateFromTabBar(tabBar: TabBar) {
        pages = tabBar.pages
        // Old items are dropped first so a second call replaces the row instead of appending
        // another one.
        removeAllViews()
        pages.forEachIndexed { position, page ->
            val item = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                setPadding(0, 6.dp, 0, 6.dp)
                setOnClickListener {
                    changeSelectedItem(position)
                    navItemClickListener?.invoke(position, page)
                }
            }
            item.addView(ImageView(context).also {
                ImageLoader.loadImage(page.icon.imageLink, it)
            }, LayoutParams(24.dp, 24.dp))
            item.addView(TextView(context).apply {
                text = page.title
                textSize = 12f
                gravity = Gravity.CENTER
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            // The badge is added only for a positive count and sits third, after icon and title;
            // changeSelectedItem reaches icon and title by index 0 and 1, so the badge keeps its
            // own colours.
            if (page.badge > 0) item.addView(TextView(context).apply {
                text = page.badge.toString()
                textSize = 10f
                setTextColor(Color.WHITE)
                setBackgroundResource(R.drawable.new_badge)
                setPadding(6.dp, 0, 6.dp, 0)
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            // Width 0 with weight 1 splits the bar evenly, so with four pages each item takes a
            // quarter of the width.
            addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        changeSelectedItem(currentPosition)
    }

    fun changeSelectedItem(position: Int) {
        currentPosition = position
        val selected = "cTabSelectedItem".parseColor() ?: Color.BLACK
        val normal = "cTabNormalItem".parseColor() ?: Color.GRAY
        // A position outside 0 until childCount leaves every item unselected and in the normal
        // colour.
        for (i in 0 until childCount) {
            val item = getChildAt(i) as ViewGroup
            val color = if (i == position) selected else normal
            item.isSelected = i == position
            (item.getChildAt(0) as ImageView).setColorFilter(color)
            (item.getChildAt(1) as TextView).setTextColor(color)
        }
    }

    fun applyStyle(style: TabStyle) {
        background = GradientDrawable().apply {
            setColor("cBackground".parseColor() ?: Color.WHITE)
            setStroke(style.strokeWidth.dp, style.strokeColor.parseColor() ?: Color.TRANSPARENT)
            // GradientDrawable reads this array as x and y radius pairs for the four corners; each
            // value is cut to an int before the dp conversion, so 4.7 becomes 4 dp.
            cornerRadii = style.cornerRadii.map { it.toInt().dp.toFloat() }.toFloatArray()
        }
        elevation = style.shadowRadius.toInt().dp.toFloat()
        (layoutParams as? MarginLayoutParams)?.let {
            it.leftMargin = style.leftMargin.dp
            it.rightMargin = style.rightMargin.dp
            it.bottomMargin = style.bottomMargin.dp
            layoutParams = it
        }
    }
}
