/*
 * Shows options as text chips, filtered by a case-insensitive title search. When editable, a tap
 * changes the shared selections list in single or multi select mode. Setting query rebuilds
 * visibleItems from items and redraws everything. Row count and positions come from visibleItems,
 * not items. At bind time, each chip is styled as selected or not by whether selections contains
 * its option.
 */
package org.jallavex.dynamic.ui.components.form.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.databinding.ItemTextMultiselectBinding
import org.jallavex.dynamic.ui.components.page.parseColor
import org.jallavex.spreaded.utils.dp
import org.jallavex.spreaded.utils.dpF

class TextMultiSelectAdapter(
    private val context: Context,
    private val items: List<JAFormOrderOption>,
    private val selections: MutableList<JAFormOrderOption>,
    private val editable: Boolean,
    private val isMultiSelect: Boolean
) : RecyclerView.Adapter<TextMultiSelectViewHolder>() {

    /**
     * Filtered subset of items, kept in their original order. Every adapter position refers to
     * this list.
     */
    private var visibleItems: MutableList<JAFormOrderOption> = mutableListOf()

    var query: String? = null
        set(value) {
            field = value
            visibleItems.clear()
            // Null shows all items, and an empty string also keeps all, since every title contains
            // it. For example, the query "ab" keeps "Tab" and "ABC" but not "ba".
            if (value == null) {
                visibleItems.addAll(items)
            } else {
                visibleItems.addAll(
                    items.filter {
                        it.title.contains(value, true)
                    }
                )
            }
            notifyDataSetChanged()
        }

    init {
        // Runs the setter so visibleItems starts filled with all items; without it the list would
        // be empty until a query is set.
        query = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextMultiSelectViewHolder {
        return TextMultiSelectViewHolder(
            ItemTextMultiselectBinding
                .inflate(LayoutInflater.from(context), parent, false)
        )
    }

    override fun getItemCount() = visibleItems.size

    override fun onBindViewHolder(holder: TextMultiSelectViewHolder, position: Int) {
        // getOrNull leaves the row untouched when the position is outside visibleItems.
        visibleItems.getOrNull(position)?.let { item ->
            holder.binding.run {
                tvTitle.text = item.title
                if (editable) {
                    root.setOnClickListener {
                        // Multi select toggles the option. Single select removes a tapped option
                        // that is already selected. Tapping another option swaps it in with a full
                        // redraw, so the old chip restyles. With nothing selected, a tap simply
                        // adds the option.
                        when {
                            isMultiSelect -> {
                                if (selections.contains(item)) selections.remove(item)
                                else selections.add(item)
                                notifyItemChanged(holder.bindingAdapterPosition)
                            }

                            selections.contains(item) -> {
                                selections.remove(item)
                                notifyItemChanged(holder.bindingAdapterPosition)
                            }

                            selections.isNotEmpty() -> {
                                selections.clear()
                                selections.add(item)
                                notifyDataSetChanged()
                            }

                            else -> {
                                selections.add(item)
                                notifyItemChanged(holder.bindingAdapterPosition)
                            }
                        }
                    }
                }
                val shouldBeSelected = selections.contains(item)
                // Reuses the current background when it is a GradientDrawable, otherwise starts a
                // new shape. Both branches below set stroke, fill and text color, so styling from
                // an earlier option on a recycled row does not carry over.
                val shape = root.background as? GradientDrawable ?: GradientDrawable()
                shape.cornerRadius = 16.dpF
                if (shouldBeSelected) {
                    shape.setStroke(0.dp, Color.TRANSPARENT)
                    shape.setColor(
                        "cPrimary".parseColor() ?: Color.GRAY
                    )
                    root.setTextColor(Color.WHITE)
                } else {
                    // Unselected chips use the same color for outline and text, falling back to
                    // dark gray.
                    val textBodyColor = "cTextBody".parseColor() ?: Color.DKGRAY
                    shape.setStroke(1.dp, textBodyColor)
                    shape.setColor(Color.TRANSPARENT)
                    root.setTextColor(textBodyColor)
                }
                root.background = shape
            }
        }
    }
}

class TextMultiSelectViewHolder(val binding: ItemTextMultiselectBinding) : RecyclerView.ViewHolder(binding.root)
