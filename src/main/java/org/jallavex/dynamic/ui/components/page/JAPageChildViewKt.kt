/*
 * Exposes a child view's "viewID" entry as a string, or null.
 */
@file:JvmName("JAPageChildViewKt")

package org.jallavex.dynamic.ui.components.page

val JAPageChildView.strViewId: String?
    get() = viewData?.getString("viewID")
