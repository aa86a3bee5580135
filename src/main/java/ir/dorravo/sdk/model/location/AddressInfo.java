/*
 * Holds one geocoded address, set once through the constructor; LocationData.setAddress attaches
 * it to a location fix.
 */
package ir.dorravo.sdk.model.location;

/**
 * A geocoded address of a location fix.
 */
public class AddressInfo {
    /**
     * Field names follow the getters of android.location.Address; any String here may be null when
     * that part of the address is unknown.
     */
    private String featureName;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String subThoroughfare;
    private String premises;
    private String postalCode;
    private String countryCode;
    private String countryName;
    /**
     * Primitive doubles, so unlike LocationData's boxed coordinates they cannot show a missing
     * value as null.
     */
    private double latitude;
    private double longitude;

    public AddressInfo(String featureName, String adminArea, String subAdminArea, String locality,
                       String subLocality, String thoroughfare, String subThoroughfare,
                       String premises, String postalCode, String countryCode, String countryName,
                       double latitude, double longitude) {
        this.featureName = featureName;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.locality = locality;
        this.subLocality = subLocality;
        this.thoroughfare = thoroughfare;
        this.subThoroughfare = subThoroughfare;
        this.premises = premises;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
