/*
 * Typed lists that JAForm.initProps builds from its comma-separated strings.
 */
package org.jallavex.dynamic.components.form

data class JAFormProps(
    val formsWidth: List<Int>,
    val formsHeight: List<Int>,
    val images: List<String>,
    val widthRatios: List<Float>,
    val heightRatios: List<Float>
)
