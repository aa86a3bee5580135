/*
 * Receives the tab fetch result. Only when the fetch succeeded and holds at least one page does it
 * store the tab in the bundle under "tabbar" and navigate to the subpage activity.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import org.jallavex.dynamic.R
import org.jallavex.dynamic.data.model.GetTabResult
import org.jallavex.spreaded.ui.dialogs.LoadingDialog

class GetTabResultHandler(
    private val dialog: LoadingDialog,
    private val params: Bundle,
    private val fragment: PageFragment
) : (Result<GetTabResult>) -> Unit {
    override fun invoke(result: Result<GetTabResult>) {
        result.getOrNull()?.result?.let {
            if (it.pages.isNotEmpty()) {
                params.putParcelable("tabbar", it)
                fragment.findNavController().navigate(R.id.action_subpage_activity, params)
            }
        }
        // Runs on every path, including failure, a null result or an empty page list.
        dialog.dismiss()
    }
}
