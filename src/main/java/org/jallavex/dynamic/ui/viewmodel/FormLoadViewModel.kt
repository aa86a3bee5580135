/*
 * Binds DataRepository.loadForm to a resource view model that yields a JAFormObject; its Params
 * class has no fields.
 */
package org.jallavex.dynamic.ui.viewmodel

import org.jallavex.dynamic.components.form.JAFormObject
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.spreaded.ui.viewmodel.ResourceViewModel

class FormLoadViewModel : ResourceViewModel<FormLoadViewModel.Params, JAFormObject>(
    Params(),
    DataRepository::loadForm
) {

    class Params

}
