package org.jallavex.appagent.ref

import kotlin.reflect.KMutableProperty0
import kotlin.reflect.full.declaredMemberProperties
import org.jallavex.appagent.core.AppAgent

internal class Injector(private val appAgent: AppAgent = AppAgent.default) {
    /**
     * Scans the declared properties of [what] annotated with [UpToDateProperty]
     * and returns a new injector of the agent.
     */
    fun inject(
        what: Any,
    ): org.jallavex.appagent.core.Injector {
        // A fresh injector is returned even when no property carries the annotation.
        val injector = appAgent.newInjector()

        what::class
            .declaredMemberProperties
            .forEach { property ->
                val annotation = property.annotations.filterIsInstance<UpToDateProperty>().firstOrNull() ?: return@forEach

                // An empty key falls back to the property's return type text.
                val key = if (annotation.key.isEmpty()) property.returnType.toString() else annotation.key

                // True only for a mutable property with no receiver.
                val mutable = property is KMutableProperty0<*>

                when (annotation.kind) {
                    UpToDateProperty.KIND_MUTABLE -> {
                    }

                    else -> { }
                }
            }

        return injector
    }
}
