/*
 * Sets the submit-form parameters to the given slug and form values; the values are passed as the
 * same list instance, not a copy.
 */
package org.jallavex.dynamic.ui.fragments

import org.jallavex.dynamic.ui.viewmodel.SubmitFormViewModel

internal class PageFragmentSubmitConfigurer(
    private val slug: String,
    private val data: List<Map<String, Any?>>
) : (SubmitFormViewModel.Params) -> Unit {
    override fun invoke(params: SubmitFormViewModel.Params) {
        params.slug = slug
        params.formValues = data as List<MutableMap<String, Any?>>
    }
}
