/*
 * Checks the string, color, span and keyboard helpers against concrete values. The amount helpers
 * strip grouping commas, convert rials to toomans by dividing by ten and add unit words. The color
 * helpers work on lightness. Truss2 builds spanned text with a stack of open spans.
 */
package org.jallavex.spreaded.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import org.jallavex.spreaded.ui.widget.FontTypefaceSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextAndColorHelpersTest {
    private fun Spanned.range(span: Any) = getSpanStart(span) to getSpanEnd(span)

    @Test
    fun stringHelpersFormatAmounts() {
        // numbers drops the commas and parses the rest. It gives 0.0 for an empty string and
        // throws for letters.
        assertEquals(1250.0, "1,250".numbers, 0.0)
        assertEquals(0.0, "".numbers, 0.0)
        assertThrows(NumberFormatException::class.java) { "abc".numbers }
        // 125000 rials divided by 10 is 12500 toomans, shown with grouping.
        assertEquals("12,500", 125000.rialToToomans.readable)
        assertEquals("12,500 تومان", "12,500".toomans)
        // 1500 becomes 1.5 with one unit word, and 2,000,000 becomes 2 with another.
        assertEquals("1.5 هزار", 1500L.toEasyNumbers())
        assertEquals("2 میلیون", 2_000_000L.toEasyNumbers())
        assertEquals("1,234,567", 1234567.toReadableNumbers())
    }

    @Test
    fun colorHelpersJudgeAndShiftLightness() {
        assertTrue(ColorUtils.isDark(Color.RED))
        assertFalse(ColorUtils.isDark(Color.YELLOW))
        assertEquals(Color.WHITE, ColorUtils.getReversedColor(Color.BLUE))
        // Red has HSL lightness 0.5. Darkening by 0.25 gives 0.25 and channel 127, while
        // lightening gives 0.75 and (255, 127, 127).
        assertEquals(Color.rgb(127, 0, 0), ColorUtils.darkenColor(Color.RED, 0.25f))
        assertEquals(Color.rgb(255, 127, 127), ColorUtils.lightenColor(Color.RED, 0.25f))
        // Lightness cannot go below zero, so gray darkened by 2 is black.
        assertEquals(Color.BLACK, ColorUtils.darkenColor(Color.GRAY, 2f))
    }

    @Test
    fun spanHelpersCoverTheirText() {
        val gray = ForegroundColorSpan(Color.GRAY)
        val bold = StyleSpan(Typeface.BOLD)
        // Spans pushed before text cover it. popSpan closes the last one pushed, bold over "12" at
        // 4..6. build closes gray, still open, at the end after the appended 3, giving 4..7.
        val built = Truss2().append("Sat").append('\n').pushSpan(gray).pushSpan(bold).append("12").popSpan()
            .append(3).build() as Spanned
        assertEquals("Sat\n123", built.toString())
        assertEquals(4 to 6, built.range(bold))
        assertEquals(4 to 7, built.range(gray))
        // popSpan with nothing pushed throws.
        assertThrows(NoSuchElementException::class.java) { Truss2().popSpan() }

        val font = FontTypefaceSpan(Typeface.MONOSPACE)
        val spanned = "title".spanned(font)
        assertEquals(0 to 5, spanned.range(font))
        val paint = TextPaint()
        // updateDrawState sets the span's typeface on the paint.
        font.updateDrawState(paint)
        assertSame(Typeface.MONOSPACE, paint.typeface)
    }

    @Test
    fun showKeyboardKeepsAShownKeyboardShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = EditText(activity).also { activity.setContentView(it) }

        field.showKeyboard()
        // A second call must not hide the keyboard the first one showed.
        field.showKeyboard()

        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }
}
