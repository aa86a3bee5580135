/*
 * Checks that loading forms through FormLoadViewModel sends a formFullDetailInsert request and
 * turns the answer into a form object whose forms and items are initialised. The view model's
 * LiveData is observed before setParams starts the load, and settle lets the queued work finish
 * before any assertion reads the captured result.
 */
package org.jallavex.dynamic

import org.jallavex.dynamic.components.form.JAFormObject
import org.jallavex.dynamic.ui.viewmodel.FormLoadViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormLoadTest {
    @Test
    fun formLoadFetchesTheFormsAndInitialisesEachFormAndItem() {
        val driver = AppDriver().launch()
        try {
            val viewModel = FormLoadViewModel()
            var loaded: JAFormObject? = null
            // observeForever needs no lifecycle owner. Only a success state's data is kept, so a
            // failed load leaves loaded null and the !! below fails the test.
            viewModel.data.observeForever { if (it.isSuccess()) loaded = it.data }
            viewModel.setParams {}
            driver.settle()

            assertTrue(driver.backend.lastRequest("formFullDetailInsert") != null)
            // The destructuring needs allForm to hold at least two forms, and expects the image
            // form first and the simple one second.
            val (image, simple) = loaded!!.allForm
            assertTrue(image.isImageForm && !simple.isImageForm)
            assertEquals(listOf(600), image.props.formsWidth)
            assertEquals(listOf(40f, 90f), image.formItemDetailList.single().topLeft)
            // An item with no bottom-right corner gets an empty list, not null.
            assertEquals(emptyList<Float>(), simple.formItemDetailList.single().bottomRight)
        } finally {
            driver.close()
        }
    }
}
