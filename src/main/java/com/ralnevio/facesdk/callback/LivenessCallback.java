package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.LivenessResponse;

/**
 * Receives the result of a liveness check screen.
 */
public interface LivenessCallback {
    void onLivenessCompleted(LivenessResponse response);
}
