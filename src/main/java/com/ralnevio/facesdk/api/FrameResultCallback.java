package com.ralnevio.facesdk.api;

/**
 * Receives the liveness service's verdict on a face detection result.
 */
public interface FrameResultCallback {
    void onResult(LivenessApiResult result);
}
