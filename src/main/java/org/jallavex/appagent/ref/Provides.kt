/*
 * Marks functions that ComponentInjector calls, storing each non-null result.
 */
package org.jallavex.appagent.ref

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Provides
