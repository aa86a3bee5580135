/*
 * Holds the opening record of a session, including what is known of earlier sessions, fixed at
 * construction.
 */
package ir.dorravo.sdk.model.event;

import ir.dorravo.sdk.model.device.SessionInfo;

import java.util.List;

/**
 * Sent when a session starts, with the ids and length of the sessions before it.
 */
public class SessionStartEvent {
    private String id;
    private SessionInfo sessionInfo;
    private AppMetadata app;
    private String userId;
    /**
     * The list is stored as given and so is shared with the caller; the two length fields are
     * boxed and may be null.
     */
    private List<String> previousSessionIds;
    private Long previousSessionLength;
    private Long sessionLength;

    public SessionStartEvent(String id, SessionInfo sessionInfo, AppMetadata app, String userId,
                             List<String> previousSessionIds, Long previousSessionLength,
                             Long sessionLength) {
        this.id = id;
        this.sessionInfo = sessionInfo;
        this.app = app;
        this.userId = userId;
        this.previousSessionIds = previousSessionIds;
        this.previousSessionLength = previousSessionLength;
        this.sessionLength = sessionLength;
    }
}
