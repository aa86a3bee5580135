package org.jallavex.dynamic.ui.fragments

import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts at 1 and is shared process-wide, so each fragment gets a distinct id while the process
 * lives.
 */
internal val fragmentIdGen = AtomicInteger(1)

const val ARG_SLUG = "slug"

const val ARG_FRAGMENT_ID = "frag-id"
const val ARG_PARENT_FRAGMENT_ID = "parent-frag-id"

const val ARG_IS_DIALOG = "is_dialog"

const val ARG_PRELOAD_DATA = "preload-data"

const val ARG_BACK_RESULT = "backresult"

const val ARG_TABBAR = "tabbar"

const val ARG_TAB_PAGE = "tabpage"
