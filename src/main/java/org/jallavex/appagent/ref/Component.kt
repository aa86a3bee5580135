package org.jallavex.appagent.ref

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

/**
 * Read at runtime by reflection, so RUNTIME retention is required.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Component(
    /**
     * List of the modules whose provider functions this component registers.
     */
    val modules: Array<KClass<*>>,
)
