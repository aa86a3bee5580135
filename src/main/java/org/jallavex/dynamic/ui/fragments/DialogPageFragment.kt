/*
 * Shows a PageFragment inside a title-less dialog and passes it the dialog's own arguments with
 * the dialog flag added.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import org.jallavex.dynamic.R

/**
 * A pop-up page: a dialog hosting a PageFragment with is_dialog set, which sizes this dialog to
 * its content and answers through its request key.
 */
class DialogPageFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, so it is called here in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.BaseAppDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.jallavex_activity_fragment_displayer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the fragment manager restores the child fragment itself, so a new one
        // is added only on a first creation.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, PageFragment().apply {
                    // A copy, so adding the flag leaves this dialog's own arguments unchanged.
                    arguments = Bundle(this@DialogPageFragment.arguments ?: Bundle()).apply {
                        putBoolean(ARG_IS_DIALOG, true)
                    }
                })
                .commitNow()
        }
    }
}
