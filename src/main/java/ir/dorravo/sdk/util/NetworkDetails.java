package ir.dorravo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Operator names from TelephonyManager and the active connection from ConnectivityManager (needs
 * ACCESS_NETWORK_STATE); null when unreadable or offline.
 */
public class NetworkDetails {

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty rather than null when not registered on a network.
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getSimOperatorName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            // Deprecated from API 29, but it still reports the default network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The connection's type name, e.g. WIFI or MOBILE. */
    public static String getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? null : info.getTypeName();
    }

    /** A TelephonyManager.NETWORK_TYPE_* value for mobile connections, 0 otherwise. */
    public static Integer getNetworkSubtype(Context context) {
        NetworkInfo info = activeNetwork(context);
        // 0 means unknown, which is the value for Wi-Fi and other non-mobile connections.
        return info == null ? null : info.getSubtype();
    }
}
