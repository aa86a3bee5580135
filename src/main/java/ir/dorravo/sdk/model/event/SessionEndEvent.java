/*
 * Holds the closing record of a session: its id, the session with its device and network, the app
 * and the user.
 */
package ir.dorravo.sdk.model.event;

import ir.dorravo.sdk.model.device.SessionInfo;

/**
 * Sent when a session ends.
 */
public class SessionEndEvent {
    private String id;
    private SessionInfo sessionInfo;
    private AppMetadata app;
    private String userId;

    public SessionEndEvent(String id, SessionInfo sessionInfo, AppMetadata app, String userId) {
        this.id = id;
        this.sessionInfo = sessionInfo;
        this.app = app;
        this.userId = userId;
    }
}
