/*
 * Reads the app's own package facts. Every getter that needs PackageInfo calls packageInfo again,
 * so each call costs one PackageManager query. A lookup failure becomes a null result instead of
 * an exception.
 */
package ir.dorravo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * The app's own package, version and install facts from PackageManager; null when unreadable.
 */
public class AppDetails {

    /**
     * Flags 0 asks for no optional sections. NameNotFoundException becomes null, and every caller
     * turns that into a null result.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Comes straight from the Context, so unlike the other getters it needs no PackageManager
     * lookup.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static Long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : PackageInfoCompat.getLongVersionCode(info);
    }

    public static String getInstallerPackageName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // From API 30 (R) the install-source API is used, and older releases use the older
            // PackageManager call. Any exception, including an unknown package, gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    public static Long getFirstInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.firstInstallTime;
    }
}
