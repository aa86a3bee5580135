/*
 * Stateless static helpers for timestamps, hashing, hex output and string clean-up used across the
 * SDK.
 */
package ir.dorravo.sdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import okio.Buffer;

public class CommonUtils {

    public static int positiveModulo(long dividend, int divisor) {
        // Keeps the result in the range 0 to divisor minus 1 even for negative dividends. For
        // example, -7 % 3 gives -1; adding 3 gives 2, and 2 % 3 is 2. A zero divisor throws
        // ArithmeticException.
        return (int) (((dividend % divisor) + divisor) % divisor);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long timeFromNow(long millis) {
        return currentTimeMillis() + millis;
    }

    public static String removeNonPrintable(String input) {
        // Input must be non-null. If every code point is printable ASCII (32 to 126), the original
        // string is returned unchanged.
        int length = input.length();
        for (int offset = 0; offset < length; ) {
            int codePoint = input.codePointAt(offset);
            if (codePoint <= 31 ||
                    codePoint >= 127) { // Not printable ASCII.
                // On the first code point outside that range, the clean prefix is copied and only
                // printable ASCII is kept after it, so "a\tbé" becomes "ab".
                Buffer output = new Buffer();
                output.writeUtf8(input, 0, offset);

                for (int c = offset; c < length; ) {
                    codePoint = input.codePointAt(c);
                    if (codePoint > 31 &&
                            codePoint < 127) {
                        output.writeUtf8CodePoint(codePoint);
                    }

                    c += Character.charCount(codePoint);
                }

                return output.readUtf8();
            }
            offset += Character.charCount(codePoint);
        }
        return input;
    }

    public static String digest(String input, String algorithm) {
        // Any failure, such as an unknown algorithm name, is swallowed and the method returns
        // null.
        try {
            byte[] inputBytes = input.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(inputBytes, 0, inputBytes.length);
            return toHex(digest.digest());
        } catch (Throwable e) {
        }
        return null;
    }

    public static String format(String input, Object... args) {
        return String.format(Locale.US, input, args);
    }

    public static String toHex(byte[] key) {
        // The width is twice the byte count, so leading zero bytes survive. For example, bytes
        // 0x00 0x0f use "%04x" and give "000f".
        return format("%0" + (key.length << 1) + 'x', new BigInteger(1, key));
    }

    public static boolean isNullOrEmpty(String string) {
        return (string == null) || (string.length() == 0);
    }

    public static String normalizeInstanceName(String name) {
        // A null or empty name maps to "_default_instance"; any other name is lower-cased.
        return toLowerCase(isNullOrEmpty(name) ? "_default_instance" : name);
    }

    public static String stripControlChars(String string) {
        // Removes ASCII control characters and DEL, including tab, but keeps line feed (0x0A) and
        // carriage return (0x0D).
        return string.replaceAll("[\\x00-\\x09\\x0B\\x0C\\x0E-\\x1F\\x7F]", "");
    }

    public static String sha256(String input) {
        return digest(input, "SHA-256");
    }

    public static String toLowerCase(String string) {
        // The US locale keeps lower-casing independent of the device language.
        return string == null ? null : string.toLowerCase(Locale.US);
    }
}
