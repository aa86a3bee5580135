package org.jallavex.peaky.helper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The type List<[elementType]> for Gson's fromJson, as a TypeToken would give it, but built at run
 * time, so the element class can come from a reified parameter.
 */
internal class ListType(private val elementType: Class<*>) : ParameterizedType {
    /**
     * List::class.java is java.util.List, the raw type Gson expects for a list.
     */
    override fun getRawType(): Type = List::class.java

    override fun getActualTypeArguments(): Array<Type> = arrayOf(elementType)

    /**
     * List is a top-level type, so it has no owner.
     */
    override fun getOwnerType(): Type? = null
}
