/*
 * Loading-dialog callback that builds a PageLoader from the bundle and runs its load through
 * CoroutineHandler, sending the PageResult to GoToPageResultHandler with the same dialog, fragment
 * and bundle.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import org.jallavex.dynamic.data.PageLoader
import org.jallavex.spreaded.data.CoroutineHandler
import org.jallavex.spreaded.ui.dialogs.LoadingDialog

class GoToPageDialogAction(
    private val params: Bundle,
    private val fragment: PageFragment
): (LoadingDialog) -> Unit {

    override fun invoke(loadingDialog: LoadingDialog) {
        val loader = PageLoader(params)
        CoroutineHandler.doRemoteJob(
            LoadPageRemoteJob(loader),
            GoToPageResultHandler(loadingDialog, fragment, params)
        )
    }
}
