/*
 * Immutable holder of the connection facts that NetworkDetails reads, set once by the constructor.
 */
package ir.dorravo.sdk.model.device;

/**
 * The device's connection as reported in a session.
 */
public class NetworkInfo {
    private String operatorName;
    private String connectionType;
    /**
     * Boxed so null can mark that there is no active connection; otherwise it holds a
     * TelephonyManager.NETWORK_TYPE_* code, which is 0 for non-mobile links.
     */
    private Integer networkSubtype;
    private String simOperatorName;

    public NetworkInfo(String operatorName, String connectionType, Integer networkSubtype, String simOperatorName) {
        this.operatorName = operatorName;
        this.connectionType = connectionType;
        this.networkSubtype = networkSubtype;
        this.simOperatorName = simOperatorName;
    }
}
