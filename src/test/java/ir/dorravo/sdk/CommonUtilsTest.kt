/*
 * Checks the string, digest and number helpers of CommonUtils against fixed inputs.
 */
package ir.dorravo.sdk

import ir.dorravo.sdk.util.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CommonUtilsTest {
    @Test
    fun controlCharactersAreStrippedButLineBreaksKept() {
        // All 32 C0 control characters plus DEL; of them only \n and \r are expected to remain, in
        // code order.
        val controls = (0..0x1F).map { it.toChar() }.joinToString("") + "\u007F"
        assertEquals("a\n\rb\r", CommonUtils.stripControlChars("a${controls}b\r"))
    }

    @Test
    fun nonPrintableCharactersAreRemoved() {
        assertEquals("plain", CommonUtils.removeNonPrintable("plain"))
        // Both the accented é and the bell character are expected to be removed.
        assertEquals("caf", CommonUtils.removeNonPrintable("café\u0007"))
    }

    @Test
    fun digestsAndNames() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CommonUtils.sha256("abc"))
        assertNull(CommonUtils.digest("abc", "NO-SUCH-ALGORITHM"))
        assertEquals("_default_instance", CommonUtils.normalizeInstanceName(""))
        // -7 % 5 is -2 in Kotlin; adding 5 gives the expected 3.
        assertEquals(3, CommonUtils.positiveModulo(-7, 5))
    }
}
