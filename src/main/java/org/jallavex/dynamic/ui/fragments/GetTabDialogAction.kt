/*
 * Acts as a loading-dialog callback: when invoked with the dialog, it hands CoroutineHandler a tab
 * fetch for the slug and fields, plus a result handler that takes over the dialog.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import org.jallavex.spreaded.data.CoroutineHandler
import org.jallavex.spreaded.ui.dialogs.LoadingDialog

class GetTabDialogAction(
    private val slug: String,
    private val fields: Map<String, Any>,
    private val params: Bundle,
    private val fragment: PageFragment
) : (LoadingDialog) -> Unit {

    override fun invoke(loadingDialog: LoadingDialog) {
        CoroutineHandler.doRemoteJob(
            GetTabRemoteJob(slug, fields),
            GetTabResultHandler(loadingDialog, params, fragment)
        )
    }
}
