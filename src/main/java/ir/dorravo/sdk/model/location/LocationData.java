/*
 * Mutable holder of one location fix, filled through one setter per field. There is no constructor
 * with arguments, so a new instance has every field null until its setter runs. LocationTracker
 * wraps it.
 */
package ir.dorravo.sdk.model.location;

/**
 * A location fix: accuracy, altitude and speed in meters, bearing in degrees, times from the fix.
 */
public class LocationData {
    /**
     * Every field is boxed, so a value the fix lacks, such as bearing or speed, stays null instead
     * of reading as 0.
     */
    private Float accuracy;
    private Double altitude;
    private Float bearing;
    private Long elapsedRealtimeNanos;
    private Double latitude;
    private Double longitude;
    private String provider;
    private Float speed;
    private Long time;
    private AddressInfo address;

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Optional: when this is never called, the fix carries no address.
     */
    public void setAddress(AddressInfo address) {
        this.address = address;
    }
}
