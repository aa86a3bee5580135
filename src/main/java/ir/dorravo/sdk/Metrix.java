package ir.dorravo.sdk;

/**
 * Process-wide SDK entry point; holds the app id that event payloads carry.
 */
public class Metrix {
    private static Metrix instance;

    private String appId;

    private Metrix() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized Metrix getInstance() {
        if (instance == null) {
            instance = new Metrix();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }
}
