/*
 * Mutable wrapper around one LocationData, which setLocation can replace.
 */
package ir.dorravo.sdk.model.location;

/**
 * The location a request carries.
 */
public class LocationTracker {
    private LocationData location;

    public LocationTracker(LocationData location) {
        this.location = location;
    }

    public void setLocation(LocationData location) {
        this.location = location;
    }
}
