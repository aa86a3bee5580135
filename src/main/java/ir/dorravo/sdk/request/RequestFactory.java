/*
 * Builds the payloads for events, session start and end, and request envelopes from app, device,
 * network, system and location details gathered through the util helpers. Only one instance
 * exists, created by getInstance, and the context and location flag from that first call stay in
 * effect. Device, app, network and system details are each gathered on first use and then reused
 * for the instance's life, so later changes such as battery level or connection type are not
 * picked up. Location is the exception: it is fetched once in the constructor and again every time
 * a request envelope is built.
 */
package ir.dorravo.sdk.request;

import android.content.Context;
import android.os.Build;

import ir.dorravo.sdk.Metrix;
import ir.dorravo.sdk.model.event.AppMetadata;
import ir.dorravo.sdk.model.event.EventData;
import ir.dorravo.sdk.model.event.SessionEndEvent;
import ir.dorravo.sdk.model.event.SessionStartEvent;
import ir.dorravo.sdk.model.location.LocationData;
import ir.dorravo.sdk.model.location.LocationTracker;
import ir.dorravo.sdk.model.request.SessionData;
import ir.dorravo.sdk.model.request.SystemInfo;
import ir.dorravo.sdk.model.device.DeviceInfo;
import ir.dorravo.sdk.model.device.NetworkInfo;
import ir.dorravo.sdk.model.device.SessionInfo;
import ir.dorravo.sdk.util.AppDetails;
import ir.dorravo.sdk.util.CommonUtils;
import ir.dorravo.sdk.util.DeviceDetails;
import ir.dorravo.sdk.util.GeoUtils;
import ir.dorravo.sdk.util.NetworkDetails;
import ir.dorravo.sdk.util.SystemDetails;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RequestFactory {
    /**
     * The single shared instance, set on the first getInstance call and never cleared.
     */
    private static RequestFactory instance;

    private Context context;

    private DeviceInfo deviceInfo;

    private AppMetadata appMetadata;

    /**
     * Result of the most recent GeoUtils fetch. It is null when location is disabled, neither
     * location permission is granted, no enabled provider has a last known fix, or the fetch
     * failed.
     */
    private LocationData location;
    private boolean locationEnabled;

    private LocationTracker locationTracker;

    private NetworkInfo networkInfo;

    private SystemInfo systemInfo;


    /**
     * The first location fetch happens here so that the first request envelope already has a value
     * to give the tracker.
     */
    private RequestFactory(Context context, boolean locationEnabled) {
        this.context = context;
        this.locationEnabled = locationEnabled;
        refreshLocation();
    }

    private AppMetadata getAppMetadata() {
        // Built once, so the app id is read from Metrix only on the first event built, and the SDK
        // version string is fixed here.
        if (appMetadata == null)
            appMetadata = new AppMetadata(
                    AppDetails.getPackageName(context),
                    AppDetails.getVersionName(context),
                    AppDetails.getVersionCode(context),
                    "0.15.5",
                    AppDetails.getInstallerPackageName(context),
                    AppDetails.getFirstInstallTime(context),
                    Metrix.getInstance().getAppId(),
                    "android"
            );
        return appMetadata;
    }

    private SessionInfo buildSessionInfo(String sessionId) {
        // Device and network details come from their caches. Every caller in this class passes a
        // null session id.
        return new SessionInfo(sessionId, getDeviceInfo(), getNetworkInfo());
    }

    /**
     * Synchronized so two threads cannot both create an instance. Once an instance exists, both
     * arguments are ignored.
     */
    public static synchronized RequestFactory getInstance(Context context, boolean locationEnabled) {
        if (instance == null) {
            instance = new RequestFactory(context, locationEnabled);
        }
        return instance;
    }

    private SystemInfo getSystemInfo() {
        // Memory, storage and battery figures are captured on first use, so every later envelope
        // repeats those first values.
        if (systemInfo == null) {
            systemInfo = new SystemInfo(
                    SystemDetails.getTotalMemory(context),
                    CommonUtils.toLowerCase(SystemDetails.getCpuModel(context)),
                    SystemDetails.getAvailableMemory(context),
                    SystemDetails.getTotalStorage(context),
                    SystemDetails.getAvailableStorage(context),
                    SystemDetails.getBatteryLevel(context),
                    SystemDetails.getBatteryStatus(context),
                    SystemDetails.getBatteryHealth(context),
                    SystemDetails.getBatteryTemperature(context)
            );
        }
        return systemInfo;
    }

    private DeviceInfo getDeviceInfo() {
        // Text fields are lower-cased with the US locale, and null values pass through as null.
        if (deviceInfo == null)
            deviceInfo = new DeviceInfo(
                    "android",
                    Build.VERSION.SDK_INT,
                    CommonUtils.toLowerCase(Build.VERSION.RELEASE),
                    CommonUtils.toLowerCase(Locale.getDefault().getDisplayLanguage()),
                    CommonUtils.toLowerCase(DeviceDetails.getSimCountry(context)),
                    CommonUtils.toLowerCase(DeviceDetails.getNetworkCountry(context)),
                    null,
                    null,
                    CommonUtils.toLowerCase(DeviceDetails.getAndroidId(context)),
                    CommonUtils.toLowerCase(DeviceDetails.getAdvertisingId(context)),
                    DeviceDetails.isAdTrackingLimited(context),
                    CommonUtils.toLowerCase(Build.MODEL),
                    CommonUtils.toLowerCase(Build.BRAND),
                    CommonUtils.toLowerCase(Build.BOARD),
                    CommonUtils.toLowerCase(Build.PRODUCT),
                    CommonUtils.toLowerCase(Build.DEVICE),
                    CommonUtils.toLowerCase(Build.DISPLAY),
                    CommonUtils.toLowerCase(Build.MANUFACTURER),
                    CommonUtils.toLowerCase(Build.BOOTLOADER),
                    CommonUtils.toLowerCase(DeviceDetails.getCpuAbi()),
                    CommonUtils.toLowerCase(DeviceDetails.getDeviceType(context)),
                    DeviceDetails.getScreenWidth(context),
                    DeviceDetails.getScreenHeight(context),
                    DeviceDetails.getScreenDensity(context),
                    DeviceDetails.getScreenDensityDpi(context),
                    DeviceDetails.getScreenOrientation(context),
                    DeviceDetails.getScreenSize(context),
                    DeviceDetails.getCpuCount()
            );
        return deviceInfo;
    }


    /**
     * Order matters. The tracker receives the location already stored (from the constructor or the
     * previous call), and only then is a fresh fetch stored for next time. The returned tracker is
     * therefore one fetch behind: the first envelope carries the constructor's fix, the second
     * carries the fix fetched while building the first.
     */
    private LocationTracker getLocationTracker() {
        if (locationTracker == null)
            locationTracker = new LocationTracker(location);
        else
            locationTracker.setLocation(location);

        refreshLocation();

        return locationTracker;
    }

    private NetworkInfo getNetworkInfo() {
        // Operator and connection type are captured once, so a switch between network types after
        // first use is not reflected.
        if (networkInfo == null) {
            networkInfo = new NetworkInfo(
                    CommonUtils.toLowerCase(NetworkDetails.getOperatorName(context)),
                    CommonUtils.toLowerCase(NetworkDetails.getConnectionType(context)),
                    NetworkDetails.getNetworkSubtype(context),
                    CommonUtils.toLowerCase(NetworkDetails.getSimOperatorName(context))
            );
        }
        return networkInfo;
    }

    private void refreshLocation() {
        // GeoUtils catches its own errors and returns null, so this call does not throw.
        location = GeoUtils.fetchLocation(context, locationEnabled);
    }

    public EventData buildSimpleEvent(long eventId, String eventSlug) {
        return buildEvent(eventId, eventSlug, null, null);
    }

    /**
     * Session info is always built with a null session id here; dimensions and metrics may be
     * null, as buildSimpleEvent passes.
     */
    public EventData buildEvent(long eventId, String eventSlug, Map<String, String> dimensions, Map<String, Double> metrics) {

        // The numeric id is sent as its decimal string, for example 1024 becomes "1024".
        return new EventData(String.valueOf(eventId),
                buildSessionInfo(null),
                getAppMetadata(),
                null,
                dimensions,
                metrics,
                eventSlug);
    }

    public SessionEndEvent buildSessionEnd(Long sessionId) {
        // String.valueOf on a boxed Long turns 42 into "42" and a null id into the text "null".
        return new SessionEndEvent(
                String.valueOf(sessionId),
                buildSessionInfo(null),
                getAppMetadata(),
                null
        );
    }

    public SessionStartEvent buildSessionStart(Long sessionId, List<String> previousSessionIds, Long previousSessionLength, Long sessionLength) {
        // Previous session ids and both lengths are passed through unchanged and may be null.
        return new SessionStartEvent(
                String.valueOf(sessionId),
                buildSessionInfo(null),
                getAppMetadata(),
                null,
                previousSessionIds,
                previousSessionLength,
                sessionLength
        );
    }

    public SessionData buildRequest(String requestId, Integer sequenceNumber, Boolean delayed) {
        // Each call triggers a new location fetch through getLocationTracker, which may include a
        // Geocoder lookup that blocks the calling thread.
        return new SessionData(
                requestId,
                sequenceNumber,
                getLocationTracker(),
                getSystemInfo(),
                delayed);
    }

}
