package com.ralnevio.facesdk.api;

/**
 * A liveness screen: a DetectionCoordinator that can also end an attempt early.
 */
public interface LivenessEventListener extends DetectionCoordinator {
    /** Ends the attempt of {@code session} with what has been captured so far. */
    void abortOperation(LivenessSession session);
}
