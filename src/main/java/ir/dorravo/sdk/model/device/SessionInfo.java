package ir.dorravo.sdk.model.device;

/**
 * The session an event belongs to, with the device and network it ran on.
 */
public class SessionInfo {
    private String sessionId;
    private DeviceInfo device;
    private NetworkInfo network;

    /**
     * device and network are stored by reference, so later changes to them show here.
     */
    public SessionInfo(String sessionId, DeviceInfo device, NetworkInfo network) {
        this.sessionId = sessionId;
        this.device = device;
        this.network = network;
    }
}
