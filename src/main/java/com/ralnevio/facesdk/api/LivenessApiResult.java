package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.model.results.LivenessResponse;

/**
 * The answer to a liveness check.
 */
public class LivenessApiResult {
    /** PASSED, or an exception: the service's backend error, or API_CALL_FAILED. */
    public final LivenessResponse response;

    public LivenessApiResult(LivenessResponse response) {
        this.response = response;
    }
}
