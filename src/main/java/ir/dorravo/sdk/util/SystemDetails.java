/*
 * Static readers of memory, CPU, storage and battery state. Each getter queries its source again,
 * so total and available memory, or the separate battery fields, can come from different moments.
 * Every battery getter rereads the sticky broadcast through batteryIntent.
 */
package ir.dorravo.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Memory (ActivityManager), internal storage (StatFs on the data directory), in bytes, and the
 * battery from the sticky ACTION_BATTERY_CHANGED broadcast (null when it is not available).
 */
public class SystemDetails {

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // A new MemoryInfo is filled on every call; the cast expects ACTIVITY_SERVICE to return a
        // manager.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static String getCpuModel(Context context) {
        // SOC_MODEL exists from API 31 (S) but can hold Build.UNKNOWN; in that case, and on older
        // releases, Build.HARDWARE is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !Build.UNKNOWN.equals(Build.SOC_MODEL)) {
            return Build.SOC_MODEL;
        }
        return Build.HARDWARE;
    }

    public static long getTotalStorage(Context context) {
        // A new StatFs is built on the data partition each time, so the total and available
        // figures are separate reads.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableStorage(Context context) {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    private static Intent batteryIntent(Context context) {
        // A null receiver registers nothing; the call only returns the last sticky battery
        // broadcast, so there is nothing to unregister.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Percent, 0..100. */
    public static Integer getBatteryLevel(Context context) {
        Intent battery = batteryIntent(context);
        if (battery == null) return null;
        // Missing extras default to -1 and are rejected below, and so is a zero scale, which would
        // otherwise divide by zero.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer arithmetic truncates: level 45 on a scale of 50 gives 90, and level 1 on a scale
        // of 3 gives 33.
        return level < 0 || scale <= 0 ? null : level * 100 / scale;
    }

    /** A BatteryManager.BATTERY_STATUS_* value. */
    public static Integer getBatteryStatus(Context context) {
        Intent battery = batteryIntent(context);
        // A missing status extra gives BATTERY_STATUS_UNKNOWN; the result is null only when there
        // is no broadcast at all.
        return battery == null ? null
                : battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    /** A BatteryManager.BATTERY_HEALTH_* value. */
    public static Integer getBatteryHealth(Context context) {
        Intent battery = batteryIntent(context);
        return battery == null ? null
                : battery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
    }

    /** Degrees Celsius (the broadcast reports tenths). */
    public static Float getBatteryTemperature(Context context) {
        Intent battery = batteryIntent(context);
        // hasExtra is checked first so that a missing reading gives null instead of 0 degrees.
        if (battery == null || !battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) return null;
        // Converts tenths to degrees, so 325 becomes 32.5.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
