/*
 * Shows options as image tiles with titles. When editable, a tap on an image changes the shared
 * selections list, in single or multi select mode depending on the flag. Each tile's check mark is
 * set at bind time from whether selections contains its option. For that reason, every change to
 * selections is followed by a notify call so the affected rows rebind. Read-only mode also changes
 * the row and image sizing when holders are created.
 */
package org.jallavex.dynamic.ui.components.form.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.databinding.ItemImageMultiselectBinding
import org.jallavex.dynamic.imageLink
import org.jallavex.spreaded.utils.ImageLoader

class ImageMultiSelectAdapter constructor(
    private val context: Context,
    private val items: List<JAFormOrderOption>,
    private val selections: MutableList<JAFormOrderOption>,
    private val editable: Boolean,
    private val isMultiSelect: Boolean,
) : RecyclerView.Adapter<ImageMultiSelectViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ImageMultiSelectViewHolder {
        val holder = ImageMultiSelectViewHolder(
            ItemImageMultiselectBinding.inflate(
                LayoutInflater.from(context), parent, false
            )
        )
        // Read-only rows fill the list height and wrap their width; the image then takes a square
        // shape from its height via the 1:1 dimension ratio with width 0.
        if (!editable) {
            holder.binding.root.layoutParams.run {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            holder.binding.imageView.layoutParams.apply {
                // The cast is needed to reach dimensionRatio. It holds only while the image's
                // parent is a ConstraintLayout.
                this as ConstraintLayout.LayoutParams
                dimensionRatio = "1"
                width = 0
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        return holder
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: ImageMultiSelectViewHolder, position: Int
    ) {
        val item = items[position]

        holder.binding.run {
            item.image?.run {
                ImageLoader.loadImage(this.imageLink, imageView)
            }
            tvTitle.text = item.title
            // The listener is set again on every bind and uses the item from that bind, so a
            // recycled holder acts on the option it now shows.
            if (editable) {
                imageView.setOnClickListener {
                    // Multi select toggles the tapped option. Single select has three cases:
                    // tapping the selected option clears it; tapping another option while one is
                    // selected replaces it and redraws every row, since the old row's position is
                    // not tracked; tapping with nothing selected adds it. For example, with
                    // selections [A], tapping B gives [B].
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
            checkbox.visibility = if (selections.contains(item)) View.VISIBLE else View.GONE
        }
    }
}

class ImageMultiSelectViewHolder(val binding: ItemImageMultiselectBinding) : RecyclerView.ViewHolder(binding.root)
