/*
 * Checks whether the app currently holds one of two location permissions, each check on its own;
 * neither method asks the user for anything.
 */
package ir.dorravo.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds a runtime permission.
 */
public class PermissionUtils {

    public static boolean hasFineLocationPermission(Context context) {
        // Returns true only for PERMISSION_GRANTED, so a permission that is denied or not declared
        // gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCoarseLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
