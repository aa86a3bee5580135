/*
 * Tests the sample simple form once the Forms page is open. It checks that the form is built with
 * twelve fields, that a page action can change a field through the form, and that each kind of
 * field stores the value its controller reports. Values are read by item name from the controller
 * of the single JAFormSimpleView, and option fields are compared by their option titles. The
 * selfAndDescendantsOf helper narrows the driver's view walk to one field and one view type.
 */
package org.jallavex.dynamic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.ui.components.form.simple.JAFormSimpleView
import org.jallavex.dynamic.ui.components.form.simple.JASimpleFormField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sample site's simple form: built from its page, and each field type setting its value. */
@RunWith(RobolectricTestRunner::class)
class SimpleFormTest {
    private val driver = AppDriver().launch().tap("Forms")

    @After
    fun close() = driver.close()

    private val form get() = driver.views<JAFormSimpleView>().single().formController
    private fun value(name: String): Any? = form.getFormValue(form.form.formItemDetailList.single { it.itemName == name })
    private fun field(name: String) = driver.views<JASimpleFormField>().single { it.formItem.itemName == name }
    private fun titles(name: String) = (value(name) as List<*>).map { (it as JAFormOrderOption).title }

    @Test
    fun simpleFormIsBuiltAndRegisteredWithThePage() {
        assertEquals(12, driver.views<JASimpleFormField>().size)
        assertTrue(driver.findText("Profile") != null)
        // a.formModify finds the form by its viewID through the page
        driver.tap("Fill Age")
        assertEquals("30", value("age"))
        assertTrue(driver.findText("30") != null)
    }

    @Test
    fun eachFieldTypeSetsItsValue() {
        driver.type("Type your name", "Ali").type("Years", "42")
        assertEquals("Ali", value("fullName"))
        assertEquals("42", value("age"))
        // website holds a preset value without being typed.
        assertEquals("https://pals.example", value("website"))

        // searchable text options: the query filters them; single select replaces Green
        assertEquals(listOf("Green"), titles("colour"))
        // The search box is found by its hint. Typing bl leaves one colour in the list.
        driver.type(driver.activity.getString(R.string.search_here), "bl")
        val colours = field("colour").selfAndDescendantsOf<RecyclerView>().single()
        assertEquals(1, colours.adapter!!.itemCount)
        // Single select: tapping Blue replaces Green.
        driver.tap("Blue")
        assertEquals(listOf("Blue"), titles("colour"))

        // image options, multiple select
        listOf("Logo", "Banner").forEach { (driver.findText(it)!!.parent as View).findViewById<View>(R.id.imageView)!!.performClick() }
        driver.settle()
        assertEquals(listOf("Logo", "Banner"), titles("avatar"))

        // type-2 list: a value typed for an option
        (driver.findText("Small boxes")!!.parent as View).findViewById<EditText>(R.id.et)!!.setText("3")
        assertEquals(listOf("21:3"), (value("quantities") as List<*>).toList())

        // Persian date from the picker
        field("birthDate").selfAndDescendantsOf<TextView>().single { it.hint == "Pick a date" }.performClick()
        // Pressing OK keeps the picker's preset date, which is shown as its three parts joined by
        // slashes.
        driver.settle().tap(driver.activity.getString(R.string.ok))
        val date = value("birthDate") as Triple<*, *, *>
        assertTrue(driver.findText("${date.first}/${date.second}/${date.third}") != null)

        // barcode scan fills the URL field
        field("website").selfAndDescendantsOf<ImageButton>().single().performClick()
        // The scan button starts an activity. The test answers it with a SCAN_RESULT extra, and
        // that result replaces the URL.
        val scan = shadowOf(driver.activity).nextStartedActivity
        shadowOf(driver.activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://scan.example"))
        driver.settle()
        assertEquals("https://scan.example", value("website"))
    }

    /**
     * with(driver) brings the driver's View.selfAndDescendants extension into scope. The walk
     * includes the view itself.
     */
    private inline fun <reified T : View> View.selfAndDescendantsOf(): List<T> = with(driver) { selfAndDescendants() }.filterIsInstance<T>()
}
