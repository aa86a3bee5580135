/*
 * Drives the sample simple form through picking uploads and submitting it, against a copy of the
 * site that the test can write files into. Every test starts with the Forms page open and the name
 * field typed by the driver built in the field initialiser, and the After method closes that
 * driver. Helpers read the FormUploadInfo that the form controller holds for an upload field, and
 * write filler files of a given size into the site copy.
 */
package org.jallavex.dynamic

import android.view.View
import androidx.core.view.isVisible
import com.google.gson.JsonParser
import java.io.File
import java.io.FilterInputStream
import org.jallavex.dynamic.ui.components.form.FormController.FormUploadInfo
import org.jallavex.dynamic.ui.components.form.simple.JAFormSimpleView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Uploads picked for the simple form's upload fields, and the submit that sends them. */
@RunWith(RobolectricTestRunner::class)
class FormSubmitTest {
    /**
     * Each test instance gets a fresh copy, because file() writes into it and the uploads are read
     * back from its pals/uploads folder.
     */
    private val site = siteCopy()
    /**
     * JUnit makes a new instance for each test, so each test gets its own launched app with the
     * name already typed.
     */
    private val driver = AppDriver(site).launch().tap("Forms").type("Type your name", "Ali")
    private val photo = File("stubs/site/pals/static/logo.png")

    @After
    fun close() = driver.close()

    private fun text(id: Int) = driver.activity.getString(id)
    /**
     * Finds the single simple form view and asks its controller for the value of the item with
     * this itemName. single throws if no item, or more than one, has that name. The value is null
     * while no file is picked.
     */
    private fun upload(name: String) = driver.views<JAFormSimpleView>().single().formController.let { c ->
        c.getFormValue<FormUploadInfo>(c.form.formItemDetailList.single { it.itemName == name })
    }
    /**
     * Writes size bytes of 'x', so only the size of the file matters.
     */
    private fun file(name: String, size: Int) = File(site, name).apply { writeBytes(ByteArray(size) { 'x'.code.toByte() }) }

    @Test
    fun submitUploadsEachNewFileThenSendsTheFormAndRunsTheAnswer() {
        driver.tap(text(R.string.uploadImage)).pick(photo)
        // the attachment field takes files and videos: the person chooses files
        driver.tap(text(R.string.hint_upload_file)).tap(text(R.string.selectFile)).pick(file("notes.pdf", 100))
        // a file shows its type where an image shows its preview
        assertTrue(driver.findText("application/pdf")!!.isVisible)

        driver.tap("Submit")

        // single() also asserts that exactly one submission was sent.
        val sent = driver.backend.submissions().single()
        assertEquals("forms", sent["slug"].asString)
        // The form field holds a JSON array of key/value objects, and associate turns it into a
        // map by key.
        val values = JsonParser.parseString(sent["form"].asString).asJsonArray.associate {
            it.asJsonObject["key"].asString to it.asJsonObject["value"].asString
        }
        assertEquals("Ali", values["fullName"])
        // An upload field sends the number its upload received, and the file is stored under that
        // number with its extension. Here the photo got 1 and the PDF got 2.
        assertEquals("1", values["photo"])
        assertArrayEquals(photo.readBytes(), File(site, "pals/uploads/1.png").readBytes())
        assertEquals("2", values["attachment"])
        assertTrue(File(site, "pals/uploads/2.pdf").isFile)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFileFromAStreamingProviderIsTakenByItsSize() {
        // such a provider's stream reports no bytes available before they are read
        val uri = AppDriver.PickedFiles.uri(photo)
        // Robolectric serves this stream for the picked file's uri. With available() overridden to
        // 0, any size taken from the stream alone comes out as zero.
        shadowOf(driver.activity.contentResolver).registerInputStreamSupplier(uri) {
            object : FilterInputStream(photo.inputStream()) { override fun available() = 0 }
        }
        driver.tap(text(R.string.uploadImage)).pick(photo)
        // The pick is still taken and its uri kept, so a stream that reports no available bytes
        // neither empties nor refuses the file.
        assertEquals(uri, upload("photo")!!.newUris.values.single())
    }

    @Test
    fun aFailedUploadStopsTheSubmit() {
        driver.tap(text(R.string.uploadImage)).pick(photo)
        // Only the next UploadFiles call fails, with status 500. The submit must stop before the
        // form itself is sent.
        driver.backend.failNext("UploadFiles", 500)
        driver.tap("Submit")

        assertTrue(driver.backend.lastRequest("UploadFiles") != null)
        assertTrue(driver.backend.submissions().isEmpty())
        // assertNotEquals also passes when no toast was shown at all.
        assertNotEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tooLargeFilesAreRefusedAndPickedFilesCanBeReplacedAndDeleted() {
        // 1024 * 1024 + 1 bytes is one byte over 1 MiB, which the refusal asserted below treats as
        // too large.
        driver.tap(text(R.string.uploadImage)).pick(file("big.png", 1024 * 1024 + 1))
        assertTrue(driver.findText(text(R.string.fileSizeTooLarge)) != null)
        // A refused file leaves the field without a value. back() then leaves the refusal's screen
        // state before the next pick.
        assertEquals(null, upload("photo"))
        driver.back()

        driver.tap(text(R.string.uploadImage)).pick(photo)
        val first = upload("photo")!!.newUris.entries.single().toPair()
        // btnAttachment on the picked item starts a new pick for the same field, and settle lets
        // the chooser open before pick answers it.
        driver.views<View>().single { it.id == R.id.btnAttachment }.performClick()
        driver.settle().pick(file("other.png", 10))
        val replaced = upload("photo")!!.newUris.entries.single().toPair()
        // Replacing keeps the entry's key and changes only its uri.
        assertEquals(first.first, replaced.first)
        assertNotEquals(first.second, replaced.second)

        driver.views<View>().single { it.id == R.id.btnDelete }.performClick()
        driver.settle()
        // Delete empties newUris, but the value itself stays non-null, and the upload prompt shows
        // again.
        assertTrue(upload("photo")!!.newUris.isEmpty())
        assertTrue(driver.findText(text(R.string.uploadImage))!!.isVisible)
    }
}
