package com.ralnevio.facesdk.api;

/**
 * Receives the session the liveness service started, or one whose error tells why it could not.
 */
public interface SessionCallback {
    void onSessionCreated(LivenessSession session);
}
