/*
 * Static readers of device facts from TelephonyManager, Settings, Build, Resources and, through
 * reflection, Google Play services. The readers are independent and each queries its source anew.
 * The two advertising readers each repeat the blocking lookup in advertisingIdInfo, so callers
 * should run them off the main thread.
 */
package ir.dorravo.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Identifiers, SIM and network country, CPU and screen of the device; null when unreadable.
 */
public class DeviceDetails {

    public static String getSimCountry(Context context) {
        // getSystemService may return null when no telephony service is available; the reader then
        // returns null instead of failing.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getSimCountryIso();
    }

    public static String getNetworkCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkCountryIso();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Google Play services' AdvertisingIdClient, called by reflection since the app may not bundle
     * it; it blocks and refuses the main thread, and then (or when absent) this is null.
     */
    private static Object advertisingIdInfo(Context context) {
        // Catching Throwable turns every failure into null: an absent class, a missing method, and
        // the wrapped error that is thrown on the main thread.
        try {
            return Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getAdvertisingId(Context context) {
        try {
            Object info = advertisingIdInfo(context);
            // getId is looked up by reflection on the class of the returned object, so if that
            // method is missing the catch below returns null.
            return info == null ? null : (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable t) {
            return null;
        }
    }

    public static Boolean isAdTrackingLimited(Context context) {
        try {
            Object info = advertisingIdInfo(context);
            // Works like getAdvertisingId but makes its own advertisingIdInfo call, so asking for
            // both values costs two lookups.
            return info == null ? null
                    : (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getCpuAbi() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI, for example
        // arm64-v8a; an empty array gives null.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    public static String getDeviceType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Only the type bits of uiMode count; masking removes the night-mode bits.
        int uiModeType = config.uiMode & Configuration.UI_MODE_TYPE_MASK;
        // TV and watch are checked before screen size, so a TV with a large layout still reports
        // "tv".
        if (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION) return "tv";
        if (uiModeType == Configuration.UI_MODE_TYPE_WATCH) return "watch";
        // Sizes LARGE and XLARGE count as a tablet, so an XLARGE layout in normal UI mode gives
        // "tablet". SMALL, NORMAL and UNDEFINED fall through to "phone".
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) return "tablet";
        return "phone";
    }

    public static int getScreenWidth(Context context) {
        // Measured in pixels for the current orientation, so width and height swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** A Configuration.ORIENTATION_* value. */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** A Configuration.SCREENLAYOUT_SIZE_* value. */
    public static int getScreenSize(Context context) {
        // The mask keeps only the size bits, giving 1 to 4 for SMALL to XLARGE, or 0 when the size
        // is undefined.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static int getCpuCount() {
        // The number of processors available to the JVM at this moment, which can differ from the
        // physical core count.
        return Runtime.getRuntime().availableProcessors();
    }
}
