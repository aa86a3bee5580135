/*
 * Builds the navigation directions the page fragment can take: reopening the page fragment with a
 * new slug, or opening the dialog page with no arguments.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.jallavex.dynamic.R

class PageFragmentDirections private constructor() {
    private data class ActionPageFragmentSelf(val slug: String?) : NavDirections {

        override val actionId = R.id.action_pageFragment_self

        /**
         * Built fresh on each read. A null slug is still written, so the "slug" key is always
         * present, as PageFragmentArgs.fromBundle requires.
         */
        override val arguments: Bundle
            get() {
                val outBundle = Bundle()
                outBundle.putString("slug", this.slug)
                return outBundle
            }
    }

    companion object {
        fun actionPageFragmentSelf(slug: String?): NavDirections {
            return ActionPageFragmentSelf(slug)
        }

        fun actionPageFragmentToDialogPageFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_pageFragment_to_dialogPageFragment)
        }
    }
}
