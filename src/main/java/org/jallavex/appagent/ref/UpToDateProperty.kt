/*
 * Tags properties with a kind and a key; an empty key makes Injector use the return type text.
 */
package org.jallavex.appagent.ref

import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.PROPERTY)
annotation class UpToDateProperty(val key: String = "", val kind: Int) {
    companion object {
        const val KIND_MUTABLE = 1
        const val KIND_IMMUTABLE = 2
        const val KIND_LAZY = 3
    }
}
