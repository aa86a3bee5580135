/*
 * Exercises the image form. Its fields are laid over the form image at coordinates scaled from the
 * form's own size, each field opens a dialog that sets its value, and Send posts the values as
 * key/value pairs. The driver is lazy, so a test can swap site for an edited copy before first
 * use. The first read of driver launches the app and opens the image form. Helpers find a field
 * view by item name, read its value through the field's controller, tap OK, and pick option images
 * in a field's dialog.
 */
package org.jallavex.dynamic

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.gson.JsonParser
import java.io.File
import java.time.LocalDate
import kotlin.math.abs
import org.jallavex.dynamic.components.form.JAFormOrderOption
import org.jallavex.dynamic.ui.components.form.image.JAFormImageView
import org.jallavex.dynamic.ui.components.form.image.JAImageFormFieldView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The sample site's image form: its fields placed on the form's image, each setting its value, and sent. */
@RunWith(RobolectricTestRunner::class)
class ImageFormTest {
    /**
     * This is read only when driver is first touched, so assigning it after that has no effect.
     */
    private var site = File("stubs/site")
    /**
     * With by lazy, the launch happens at first use, after any change to site.
     */
    private val driver by lazy { AppDriver(site).launch().tap("Forms").tap("Image Form") }

    @After
    fun close() = driver.close()

    private fun field(name: String) = driver.views<JAImageFormFieldView>().single { it.formItem.itemName == name }
    /**
     * The value is read through the field's own formController. Its type depends on the field: a
     * String for text, a Triple for dates, and a List of options for choices.
     */
    private fun value(name: String): Any? = field(name).let { it.formController.getFormValue(it.formItem) }
    private fun ok() = driver.tap(driver.activity.getString(R.string.ok))

    /** Opens the field's dialog and taps the images of the options titled [titles]. */
    private fun choose(name: String, vararg titles: String) {
        field(name).performClick()
        driver.settle()
        // An option is found by its title text. The image beside it, R.id.imageView in the title's
        // parent, is what toggles the choice.
        titles.forEach { (driver.findText(it)!!.parent as View).findViewById<View>(R.id.imageView)!!.performClick() }
        ok()
    }

    @Test
    fun fieldsArePlacedByTheirCoordinatesOnTheImage() {
        val image = driver.views<JAFormImageView>().single()
        // There are seven field views, including the reference field, which is laid out but
        // hidden.
        assertEquals(7, driver.views<JAImageFormFieldView>().size)
        assertFalse(field("reference").isVisible)
        // receiver: (40,90)-(560,140) on a 600x420 form
        val at = field("receiver").layoutParams as MarginLayoutParams
        // Margins and width scale by the rendered image width over 600, and the top margin by the
        // image height over 420. For example, a 1200-pixel-wide image puts the left edge at 80 and
        // the width at 1040. One pixel of rounding is allowed.
        val w = image.width.toFloat()
        assertTrue(w > 0 && abs(at.leftMargin - w * 40 / 600) <= 1 && abs(at.width - w * 520 / 600) <= 1)
        assertTrue(abs(at.topMargin - image.height * 90f / 420) <= 1)
    }

    @Test
    fun eachFieldSetsItsValueAndTheFormIsSent() {
        // Sending with nothing filled shows the required error on receiver.
        driver.tap("Send")
        assertEquals("Receiver is required", (field("receiver").errorView as TextView).text)
        assertTrue(field("receiver").errorView!!.isVisible)

        field("receiver").performClick()
        driver.settle().type("Receiver's name", "Ana")
        ok()
        assertEquals("Ana", value("receiver"))
        field("boxes").performClick()
        // Zero boxes passes the required rule but fails the minimum one, and the error shows after
        // the next Send.
        driver.settle().type("Number of boxes", "0")
        ok().tap("Send")
        assertFalse(field("receiver").errorView!!.isVisible)
        assertEquals("At least one box", (field("boxes").errorView as TextView).text)
        field("boxes").performClick()
        driver.settle().type("0", "2")
        ok()

        field("deliveryDate").performClick()
        driver.settle()
        // Pressing OK with the picker untouched keeps the preset date, which the send below
        // expects to be today.
        ok()
        // A date value is a Triple, shown on screen as its three parts joined by slashes.
        val date = value("deliveryDate") as Triple<*, *, *>
        assertTrue(driver.findText("${date.first}/${date.second}/${date.third}") != null)
        choose("condition", "Damaged")
        choose("extras", "Fragile", "Cold")
        // an inactive field shows its options but takes no choice
        choose("carrier", "Pals Post")
        assertEquals(listOf("Damaged"), (value("condition") as List<*>).map { (it as JAFormOrderOption).title })
        assertEquals(listOf("Fragile", "Cold"), (value("extras") as List<*>).map { (it as JAFormOrderOption).title })
        // Tapping the carrier's option changed nothing, so its value is an empty list rather than
        // null.
        assertEquals(emptyList<Any>(), value("carrier"))

        driver.tap("Send")
        // This is the same key/value array that the simple form sends.
        val sent = JsonParser.parseString(driver.backend.submissions().single()["form"].asString).asJsonArray
            .associate { it.asJsonObject["key"].asString to it.asJsonObject["value"].asString }
        val today = LocalDate.now()
        assertEquals(
            mapOf("receiver" to "Ana", "boxes" to "2", "deliveryDate" to "${today.year}/${today.monthValue}/${today.dayOfMonth}",
                "condition" to "42:Damaged", "extras" to "51:Fragile,52:Cold", "carrier" to ""),
            sent,
        )
        assertEquals("Delivery note sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun blankOrInactiveFieldsTakeNoValue() {
        // This must run before driver is touched, because the lazy driver reads site only once.
        site = siteCopy {
            File(it, "pages/image_form.json").run {
                // $0 is the whole match, so the flag is appended after the itemName of both boxes
                // and deliveryDate.
                writeText(readText().replace(Regex("\"itemName\": \"(boxes|deliveryDate)\""), "$0, \"isNotActive\": \"1\""))
            }
        }
        // a receiver left blank is still missing
        field("receiver").performClick()
        // Pressing OK without typing leaves receiver blank, and Send still refuses it.
        ok().tap("Send")
        assertTrue(field("receiver").errorView!!.isVisible)
        assertTrue(driver.backend.submissions().isEmpty())

        // an inactive text field shows its box disabled, an inactive date opens no picker
        field("boxes").performClick()
        driver.settle()
        assertFalse(driver.views<EditText>().single { it.hint == "Number of boxes" }.isEnabled)
        ok()
        field("deliveryDate").performClick()
        driver.settle()
        // No picker opened, so no OK button is on screen and the date stays null.
        assertNull(driver.findText(driver.activity.getString(R.string.ok)))
        assertNull(value("deliveryDate"))
    }
}
