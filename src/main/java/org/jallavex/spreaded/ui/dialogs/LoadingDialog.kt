package org.jallavex.spreaded.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import org.jallavex.dynamic.databinding.DialogLoadingBinding

/**
 * A modal spinner shown while a remote job runs; the job gets the dialog and dismisses it.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        setContentView(DialogLoadingBinding.inflate(LayoutInflater.from(context)).root)
        // The transparent background shows the spinner layout without the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }

    companion object {
        fun showLoadingDialog(context: Context, action: (LoadingDialog) -> Unit): LoadingDialog =
            LoadingDialog(context).also {
                // Shown before the action runs, so the action may dismiss it at once.
                it.show()
                action(it)
            }
    }
}
