/*
 * Shows one row per option, with a title, an optional image and a text box. Typed text is kept in
 * the shared values map, keyed by option. Text goes out through a watcher attached when the holder
 * is created, and binding reads the stored text back into the box.
 */
package org.jallavex.dynamic.ui.components.form.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.databinding.ItemFormType2Binding
import org.jallavex.dynamic.imageLink
import org.jallavex.spreaded.utils.ImageLoader

class FormItemType2Adapter(
    internal val items: List<JAFormOrderOption>,
    val values: MutableMap<JAFormOrderOption, CharSequence?>,
    val isEditable: Boolean
) : RecyclerView.Adapter<FormItemType2Adapter.ItemType2ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ItemType2ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemFormType2Binding.inflate(layoutInflater, parent, false)
        val holder = ItemType2ViewHolder(binding)

        // When not editable, the box is disabled and no watcher is attached, so this adapter never
        // writes to values.
        holder.binding.et.isEnabled = isEditable
        if (isEditable) {
            holder.binding.et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The option is looked up from the holder's position at the time of the edit,
                    // not a captured one. This way the entry follows whichever option the recycled
                    // holder currently shows.
                    values[items[holder.bindingAdapterPosition]] = s?.toString()
                }
            })
        }

        return holder
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: ItemType2ViewHolder, position: Int
    ) {
        val item = items[position]
        holder.binding.apply {
            tvTitle.text = item.title
            item.image?.run {
                ImageLoader.loadImage(this.imageLink, imageView)
            }
            et.setText(values[item])
            // Puts the cursor at the end of the restored text.
            et.setSelection(et.length())
        }
    }

    class ItemType2ViewHolder(val binding: ItemFormType2Binding) : RecyclerView.ViewHolder(binding.root)
}
