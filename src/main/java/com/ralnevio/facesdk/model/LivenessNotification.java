package com.ralnevio.facesdk.model;

import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.model.results.LivenessResponse;

/**
 * A step of a liveness check, with the response known at that step (may be null).
 */
public class LivenessNotification {
    private final LivenessProcessStatus status;
    private final LivenessResponse response;

    private LivenessNotification(LivenessProcessStatus status, LivenessResponse response) {
        this.status = status;
        this.response = response;
    }

    /**
     * @return LivenessProcessStatus the step reached
     */
    public LivenessProcessStatus getStatus() {
        return status;
    }

    /**
     * @return LivenessResponse the response known at this step, or null
     */
    public LivenessResponse getResponse() {
        return response;
    }

    public static class Builder {
        private LivenessProcessStatus status;
        private LivenessResponse response;

        public Builder create(LivenessProcessStatus status, LivenessResponse response) {
            this.status = status;
            this.response = response;
            return this;
        }

        public LivenessNotification build() {
            return new LivenessNotification(status, response);
        }
    }
}
