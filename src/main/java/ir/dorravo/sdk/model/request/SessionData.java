package ir.dorravo.sdk.model.request;

import ir.dorravo.sdk.model.location.LocationTracker;

/**
 * The envelope of an upload request: its id and sequence number, location and system state.
 */
public class SessionData {
    private String requestId;
    private Integer sequenceNumber;
    private LocationTracker locationTracker;
    private SystemInfo systemInfo;
    /**
     * Boxed, so null leaves delayed unset, which is distinct from false.
     */
    private Boolean delayed;

    /**
     * The location and system state are stored by reference.
     */
    public SessionData(String requestId, Integer sequenceNumber, LocationTracker locationTracker,
                       SystemInfo systemInfo, Boolean delayed) {
        this.requestId = requestId;
        this.sequenceNumber = sequenceNumber;
        this.locationTracker = locationTracker;
        this.systemInfo = systemInfo;
        this.delayed = delayed;
    }
}
