/*
 * Reads the device's newest cached position and converts it into a LocationData, adding the first
 * reverse-geocoded address when one is found. fetchLocation checks the enable flag, the location
 * service and permission; findBestLocation picks the newest last known fix; buildLocationData
 * copies the fix fields and asks the Geocoder for an address. No new fix is requested. Any
 * throwable is logged and produces null.
 */
package ir.dorravo.sdk.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import ir.dorravo.sdk.SdkLogger;
import ir.dorravo.sdk.model.location.AddressInfo;
import ir.dorravo.sdk.model.location.LocationData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoUtils {
    private static String tag = "GEO_UTILS";

    private static Location findBestLocation(LocationManager locationManager) {
        // Only enabled providers are asked. The fix with the largest getTime wins, and on a tie
        // the provider seen first is kept. For example, fixes at times 1000 and 1500 give the 1500
        // fix. Returns null if no provider has a fix.
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            SdkLogger.debug(false, tag, String.format("last known location, provider: %s, location: %s", provider, location));

            if (location == null) {
                continue;
            }
            if (bestLocation == null || location.getTime() > bestLocation.getTime()) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    private static AddressInfo convertAddress(Address address) {
        // A null address maps to null; otherwise each field is copied as given, including nulls.
        if (address != null)
            return new AddressInfo(
                    address.getFeatureName(),
                    address.getAdminArea(),
                    address.getSubAdminArea(),
                    address.getLocality(),
                    address.getSubLocality(),
                    address.getThoroughfare(),
                    address.getSubThoroughfare(),
                    address.getPremises(),
                    address.getPostalCode(),
                    address.getCountryCode(),
                    address.getCountryName(),
                    address.getLatitude(),
                    address.getLongitude()
            );
        return null;
    }

    public static LocationData fetchLocation(Context context, boolean locationListeningEnabled) {
        try {
            // Returns null when the flag is off, the service is missing, neither fine nor coarse
            // permission is granted, no fix exists, or anything throws. Either permission alone is
            // enough.
            if (!locationListeningEnabled) {
                SdkLogger.debug(false, tag, "Not loc listening");
                return null;
            }
            SdkLogger.debug(false, tag, "get loc manager");
            LocationManager locationManager = (LocationManager) context.getSystemService(Context
                    .LOCATION_SERVICE);
            if (locationManager != null &&
                    (PermissionUtils.hasFineLocationPermission(context) || PermissionUtils.hasCoarseLocationPermission(context))
                    ) {
                Location location = findBestLocation(locationManager);
                if (location != null) {
                    LocationData locationData = buildLocationData(location, context);
                    SdkLogger.debug(false, tag, "location set");
                    return locationData;
                }
            }
            SdkLogger.debug(false, tag, "finish fetch location");
        } catch (Throwable t) {
            SdkLogger.error(tag, t);
        }
        return null;
    }

    private static LocationData buildLocationData(Location location, Context context) throws IOException {
        LocationData locationData = new LocationData();
        locationData.setAccuracy(location.getAccuracy());  // in meters
        locationData.setAltitude(location.getAltitude()); // in meters
        locationData.setBearing(location.getBearing()); // 0 to 360 degrees
        locationData.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
        locationData.setLatitude(location.getLatitude());
        locationData.setLongitude(location.getLongitude());
        locationData.setProvider(CommonUtils.toLowerCase(location.getProvider()));
        locationData.setSpeed(location.getSpeed()); // in meters per second
        locationData.setTime(location.getTime());

        // A blocking lookup for at most one result in the default locale. An IOException here
        // reaches fetchLocation's catch, so a Geocoder failure discards the whole fix, not just
        // the address.
        List<Address> addressList = new Geocoder(context, Locale.getDefault()).getFromLocation(
                location.getLatitude(),
                location.getLongitude(),
                1);
        // A null or empty result leaves the address unset while the coordinates are still
        // returned.
        if (addressList != null && addressList.size() > 0) {
            AddressInfo address = convertAddress(addressList.get(0));
            locationData.setAddress(address);
        }
        return locationData;
    }

}
