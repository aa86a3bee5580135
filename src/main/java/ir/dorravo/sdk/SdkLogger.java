package ir.dorravo.sdk;

import android.util.Log;

/**
 * Logs through android.util.Log. Debug lines are written when forced or when the tag is loggable at
 * DEBUG (adb shell setprop log.tag.TAG DEBUG).
 */
public class SdkLogger {

    public static void debug(boolean force, String tag, String message) {
        // force writes the line even when the tag is not loggable at DEBUG.
        if (force || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, Throwable throwable) {
        // String.valueOf turns a null throwable into the text "null" instead of throwing.
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
