/*
 * Closes the loading dialog first, then, only on success, puts the loaded PageResult into the
 * bundle as "preload-data" and navigates to the subpage.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import org.jallavex.dynamic.R
import org.jallavex.dynamic.components.page.PageResult
import org.jallavex.spreaded.ui.dialogs.LoadingDialog

class GoToPageResultHandler(
    private val dialog: LoadingDialog,
    private val fragment: PageFragment,
    private val params: Bundle
) : (Result<PageResult>) -> Unit {

    override fun invoke(result: Result<PageResult>) {
        dialog.dismiss()
        result.getOrNull()?.let {
            // apply changes and returns the caller's own bundle, so the entry remains in it
            // afterwards.
            fragment.findNavController().navigate(R.id.action_subpage, params.apply {
                putSerializable("preload-data", it)
            })
        }
    }
}
