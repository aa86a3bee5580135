package org.jallavex.spreaded.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A list adapter whose items are shown through view bindings.
 */
abstract class ViewBindingArrayListAdapter<T, VB : ViewBinding> :
    RecyclerView.Adapter<ViewBindingArrayListAdapter.ViewBindingViewHolder<VB>>() {

    /**
     * Subclasses change this list in place; the item count always reads its size, so each change
     * needs a notify call.
     */
    val items = ArrayList<T>()

    override fun getItemCount(): Int = items.size

    class ViewBindingViewHolder<VB : ViewBinding>(val viewBinding: VB) : RecyclerView.ViewHolder(viewBinding.root)
}
