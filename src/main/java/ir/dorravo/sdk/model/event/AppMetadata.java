/*
 * Holds the app facts that AppDetails reads, fixed at construction and with no accessors.
 */
package ir.dorravo.sdk.model.event;

/**
 * The app and SDK that sent an event.
 */
public class AppMetadata {
    private String packageName;
    private String versionName;
    /**
     * Long because PackageInfoCompat.getLongVersionCode puts versionCodeMajor into the upper 32
     * bits; null when the package info cannot be read.
     */
    private Long versionCode;
    private String sdkVersion;
    private String installerPackageName;
    /**
     * Milliseconds since the epoch, from PackageInfo.firstInstallTime, or null like the other
     * looked-up values.
     */
    private Long firstInstallTime;
    private String appId;
    private String platform;

    public AppMetadata(String packageName, String versionName, Long versionCode, String sdkVersion,
                       String installerPackageName, Long firstInstallTime, String appId, String platform) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.sdkVersion = sdkVersion;
        this.installerPackageName = installerPackageName;
        this.firstInstallTime = firstInstallTime;
        this.appId = appId;
        this.platform = platform;
    }
}
