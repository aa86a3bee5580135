/*
 * Holds one custom event together with the session and app it came from, fixed at construction.
 */
package ir.dorravo.sdk.model.event;

import ir.dorravo.sdk.model.device.SessionInfo;

import java.util.Map;

/**
 * A custom event with its dimensions (string attributes) and metrics (numeric attributes).
 */
public class EventData {
    private String id;
    private SessionInfo sessionInfo;
    private AppMetadata app;
    private String userId;
    /**
     * Both maps are stored by reference, so if the caller changes its map afterwards, the change
     * shows in this event too.
     */
    private Map<String, String> dimensions;
    private Map<String, Double> metrics;
    private String slug;

    public EventData(String id, SessionInfo sessionInfo, AppMetadata app, String userId,
                     Map<String, String> dimensions, Map<String, Double> metrics, String slug) {
        this.id = id;
        this.sessionInfo = sessionInfo;
        this.app = app;
        this.userId = userId;
        this.dimensions = dimensions;
        this.metrics = metrics;
        this.slug = slug;
    }
}
