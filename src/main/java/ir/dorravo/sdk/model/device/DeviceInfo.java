/*
 * Plain holder of one device snapshot: the constructor copies its 28 arguments into same-named
 * fields, and the class has no getters or setters, so every value is fixed at construction.
 * Several fields have the types and shapes that the DeviceDetails getters return, such as the ABI,
 * the device type and the screen codes.
 */
package ir.dorravo.sdk.model.device;

/**
 * OS, locale, identifiers, hardware and screen of the device.
 */
public class DeviceInfo {
    private String os;
    private int sdkVersion;
    private String osVersion;
    private String language;
    private String simCountry;
    private String networkCountry;
    private String imei;
    private String macAddress;
    private String androidId;
    private String advertisingId;
    /**
     * Boxed so it can be null, which is what DeviceDetails.isAdTrackingLimited returns when the
     * advertising info cannot be read.
     */
    private Boolean adTrackingLimited;
    private String model;
    private String brand;
    private String board;
    private String product;
    private String device;
    private String display;
    private String manufacturer;
    private String bootloader;
    /**
     * DeviceDetails.getCpuAbi gives the first, most preferred entry of Build.SUPPORTED_ABIS, or
     * null when that array is empty.
     */
    private String cpuAbi;
    /**
     * DeviceDetails.getDeviceType yields one of "tv", "watch", "tablet" or "phone".
     */
    private String deviceType;
    private int screenWidth;
    private int screenHeight;
    /**
     * Scale factor relative to 160 dpi, so a densityDpi of 480 goes with a density of 3.0.
     */
    private float screenDensity;
    private int screenDensityDpi;
    /**
     * A Configuration.ORIENTATION_* code; screenSize below is a Configuration.SCREENLAYOUT_SIZE_*
     * code.
     */
    private int screenOrientation;
    private int screenSize;
    private int cpuCount;

    /**
     * Arguments are positional and many neighbours share a type, so swapping a pair such as
     * screenWidth and screenHeight still compiles but stores wrong values; callers must keep this
     * exact order.
     */
    public DeviceInfo(String os, int sdkVersion, String osVersion, String language, String simCountry,
                      String networkCountry, String imei, String macAddress, String androidId,
                      String advertisingId, Boolean adTrackingLimited, String model, String brand,
                      String board, String product, String device, String display, String manufacturer,
                      String bootloader, String cpuAbi, String deviceType, int screenWidth,
                      int screenHeight, float screenDensity, int screenDensityDpi,
                      int screenOrientation, int screenSize, int cpuCount) {
        this.os = os;
        this.sdkVersion = sdkVersion;
        this.osVersion = osVersion;
        this.language = language;
        this.simCountry = simCountry;
        this.networkCountry = networkCountry;
        this.imei = imei;
        this.macAddress = macAddress;
        this.androidId = androidId;
        this.advertisingId = advertisingId;
        this.adTrackingLimited = adTrackingLimited;
        this.model = model;
        this.brand = brand;
        this.board = board;
        this.product = product;
        this.device = device;
        this.display = display;
        this.manufacturer = manufacturer;
        this.bootloader = bootloader;
        this.cpuAbi = cpuAbi;
        this.deviceType = deviceType;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDensity = screenDensity;
        this.screenDensityDpi = screenDensityDpi;
        this.screenOrientation = screenOrientation;
        this.screenSize = screenSize;
        this.cpuCount = cpuCount;
    }
}
