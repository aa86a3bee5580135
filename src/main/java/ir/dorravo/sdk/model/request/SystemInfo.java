/*
 * Holds one reading of memory, storage, CPU and battery, fixed at construction; its values have
 * the shapes that SystemDetails returns.
 */
package ir.dorravo.sdk.model.request;

/**
 * Memory and storage in bytes, battery level in percent, battery status and health as
 * BatteryManager codes, battery temperature in degrees Celsius.
 */
public class SystemInfo {
    /**
     * Memory and storage are primitive longs and so always have a value. The battery fields below
     * are boxed because the SystemDetails battery getters return null when no battery broadcast is
     * available.
     */
    private long totalMemory;
    private String cpuModel;
    private long availableMemory;
    private long totalStorage;
    private long availableStorage;
    private Integer batteryLevel;
    private Integer batteryStatus;
    private Integer batteryHealth;
    /**
     * Already in degrees, so a raw broadcast value of 325 is stored as 32.5.
     */
    private Float batteryTemperature;

    public SystemInfo(long totalMemory, String cpuModel, long availableMemory, long totalStorage,
                      long availableStorage, Integer batteryLevel, Integer batteryStatus,
                      Integer batteryHealth, Float batteryTemperature) {
        this.totalMemory = totalMemory;
        this.cpuModel = cpuModel;
        this.availableMemory = availableMemory;
        this.totalStorage = totalStorage;
        this.availableStorage = availableStorage;
        this.batteryLevel = batteryLevel;
        this.batteryStatus = batteryStatus;
        this.batteryHealth = batteryHealth;
        this.batteryTemperature = batteryTemperature;
    }
}
