/*
 * Drives a stateful layout's empty, loading and error panels and its retry button. The state comes
 * either from a paging adapter's refresh load state or from an observed Resource stream. The file
 * also creates square Space views.
 */
package org.jallavex.spreaded.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.paging.LoadState
import androidx.paging.PagingDataAdapter
import org.jallavex.dynamic.databinding.StatefulLayoutBinding
import org.jallavex.spreaded.net.IsDataEmpty
import org.jallavex.spreaded.net.Resource

fun Context.createSpace(size: Int): Space =
    Space(this).apply { layoutParams = ViewGroup.LayoutParams(size, size) }


inline fun StatefulLayoutBinding.observe(
    lifecycleOwner: LifecycleOwner,
    adapter: PagingDataAdapter<*, *>
) {
    // Runs on each load-state change. The empty panel shows only after a refresh has finished with
    // no items, and retry starts a fresh refresh.
    adapter.addLoadStateListener {
        emptyStatePanel.visibility =
            if (it.refresh is LoadState.NotLoading && adapter.itemCount == 0) View.VISIBLE else View.GONE
        loadingStatePanel.visibility =
            if (it.refresh is LoadState.Loading) View.VISIBLE else View.GONE
        errorStatePanel.visibility =
            if (it.refresh is LoadState.Error) View.VISIBLE else View.GONE
        retry.setOnClickListener { adapter.refresh() }
    }
}

inline fun <T> StatefulLayoutBinding.observe(
    lifecycleOwner: LifecycleOwner,
    data: LiveData<Resource<T>>,
    handleEmptyState: Boolean = false
) {
    // The loading panel stays hidden until the first resource arrives.
    loadingStatePanel.visibility = View.GONE
    // The empty panel shows only when handleEmptyState is set and a successful result holds an
    // empty collection or an IsDataEmpty that reports empty. Retry is wired only while the
    // resource is in error and is cleared otherwise.
    data.observe(lifecycleOwner) { resource: Resource<T> ->

        emptyStatePanel.visibility =
            if (handleEmptyState && resource.isSuccess() && (resource.data is Collection<*> && resource.data.isEmpty() || (
                        resource.data is IsDataEmpty && resource.data.isEmpty()
                        )))
                View.VISIBLE else View.GONE

        errorStatePanel.visibility = if (resource.isError()) View.VISIBLE else View.GONE
        loadingStatePanel.visibility = if (resource.isLoading()) View.VISIBLE else View.GONE

        if (resource.isError()) {
            retry.setOnClickListener { resource.retry?.run() }
        } else retry.setOnClickListener(null)
    }
}
