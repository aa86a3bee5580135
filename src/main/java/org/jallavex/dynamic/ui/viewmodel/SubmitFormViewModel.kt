package org.jallavex.dynamic.ui.viewmodel

import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.data.model.setform.SetFormResponse
import org.jallavex.spreaded.ui.viewmodel.ResourceViewModel

class SubmitFormViewModel :
    ResourceViewModel<SubmitFormViewModel.Params, SetFormResponse>(Params(), DataRepository::setFormData) {

    data class Params(
        var slug: String = "",
        var formValues: List<MutableMap<String, Any?>>? = null,
        var data: Map<String, Any?>? = null
    ) {
        /**
         * Merges into a copy of the current map; keys in newData overwrite existing ones, and a null
         * data map starts empty.
         */
        fun appendData(newData: Map<String, Any?>) {
            val currVals = data?.toMutableMap()
                ?: mutableMapOf<String, Any?>()
            currVals.putAll(newData)
            data = currVals
        }
    }
}
