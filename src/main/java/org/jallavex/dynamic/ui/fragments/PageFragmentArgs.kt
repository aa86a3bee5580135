/*
 * Carries the page fragment's nullable slug navigation argument and converts it to and from a
 * Bundle or a SavedStateHandle, using the key "slug" in every direction.
 */
package org.jallavex.dynamic.ui.fragments

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PageFragmentArgs(val slug: String?) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("slug", this.slug)
        return bundle
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val savedStateHandle = SavedStateHandle()
        savedStateHandle["slug"] = this.slug
        return savedStateHandle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PageFragmentArgs {
            // Sets the class loader before reading, so the bundle can unparcel its contents with
            // this module's classes.
            bundle.classLoader = PageFragmentArgs::class.java.classLoader
            // The key must be present, but its value may be null: a stored null still yields args
            // with a null slug.
            if (!bundle.containsKey("slug")) {
                throw IllegalArgumentException("Required argument \"slug\" is missing and does not have an android:defaultValue")
            } else {
                val slug = bundle.getString("slug")
                return PageFragmentArgs(slug)
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PageFragmentArgs {
            return if (!savedStateHandle.contains("slug")) {
                throw IllegalArgumentException("Required argument \"slug\" is missing and does not have an android:defaultValue")
            } else {
                val slug: String? = savedStateHandle["slug"]
                PageFragmentArgs(slug)
            }
        }
    }
}
