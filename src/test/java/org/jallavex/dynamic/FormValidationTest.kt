/*
 * Walks through the simple form's validation rules one at a time. Each failing submit shows
 * exactly one field error, until a clean submit sends the form once. Errors are read back from
 * every JASimpleFormField whose error view is visible, keyed by item name, so a one-entry map also
 * proves that no other field failed. A second test edits the site copy's page so that postcode
 * carries continueWithError.
 */
package org.jallavex.dynamic

import android.widget.TextView
import androidx.core.view.isVisible
import java.io.File
import org.jallavex.dynamic.ui.components.form.simple.JASimpleFormField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each of FormController's rules failing on the simple form, its error shown on the field, and passing. */
@RunWith(RobolectricTestRunner::class)
class FormValidationTest {
    /**
     * This is lateinit because each test builds its driver differently. close() in After throws if
     * a test failed before assigning it.
     */
    private lateinit var driver: AppDriver

    @After
    fun close() = driver.close()

    /** Submits and answers the errors shown, by field name. */
    private fun submit(): Map<String, CharSequence> {
        driver.tap("Submit")
        // errorView!! assumes that every field has an error view. The cast to TextView reads the
        // message.
        return driver.views<JASimpleFormField>().filter { it.errorView!!.isVisible }
            .associate { it.formItem.itemName to (it.errorView as TextView).text }
    }

    @Test
    fun eachRuleShowsItsErrorUntilTheValuePasses() {
        driver = AppDriver().launch().tap("Forms")
        assertEquals(mapOf("fullName" to "Full name is required"), submit())
        driver.type("Type your name", "Ali").type("Years", "200")
        assertEquals(mapOf("age" to "Age must be between 1 and 120"), submit())
        // type finds a field by the text it currently shows, so the old value names the field. The
        // value 4x checks that a non-number fails the same range rule as 200.
        driver.type("200", "4x")
        assertEquals(mapOf("age" to "Age must be between 1 and 120"), submit())
        driver.type("4x", "42").type("2 to 12 letters", "A")
        assertEquals(mapOf("nickname" to "Nickname must be 2 to 12 letters"), submit())
        driver.type("A", "Alice").type("10 digits", "12345")
        assertEquals(mapOf("postcode" to "Postal code must be 10 digits"), submit())
        driver.type("12345", "1234567890").type("https://pals.example", "not a web address")
        assertEquals(mapOf("website" to "Enter a web address"), submit())
        // An empty website fails the same rule as an invalid one.
        driver.type("not a web address", "")
        assertEquals(mapOf("website" to "Enter a web address"), submit())
        // the observe rule compares the field with the one its referTo names
        driver.type("https://", "https://pals.example").type("Type the nickname again", "Alicia")
        assertEquals(mapOf("nicknameAgain" to "Nicknames do not match"), submit())
        driver.type("Alicia", "Alice")
        assertEquals(emptyMap<String, CharSequence>(), submit())
        // Only the last, error-free submit reached the backend.
        assertEquals(1, driver.backend.submissions().size)
    }

    @Test
    fun continueWithErrorSkipsTheRulesAfterRequired() {
        driver = AppDriver(siteCopy {
            // A plain text replace adds continueWithError to the postcode item. It relies on the
            // JSON spelling the key exactly as "itemName": "postcode".
            File(it, "pages/forms.json").run { writeText(readText().replace("\"itemName\": \"postcode\"", "\"itemName\": \"postcode\", \"continueWithError\": \"1\"")) }
        }).launch().tap("Forms")
        driver.type("Type your name", "Ali").type("10 digits", "12345")
        // With the flag set, a five-digit postcode no longer fails the length rule, and the form
        // is sent.
        assertEquals(emptyMap<String, CharSequence>(), submit())
        assertEquals(1, driver.backend.submissions().size)
    }
}
