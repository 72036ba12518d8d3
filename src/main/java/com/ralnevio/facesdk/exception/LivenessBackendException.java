package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;

/**
 * The liveness service's reason for a failed verdict.
 */
public class LivenessBackendException extends Exception {
    private final LivenessBackendErrorCode errorCode;

    /**
     * A null code is stored as UNDEFINED, so getErrorCode() never returns null.
     */
    public LivenessBackendException(LivenessBackendErrorCode errorCode) {
        this.errorCode = errorCode == null ? LivenessBackendErrorCode.UNDEFINED : errorCode;
    }

    /**
     * @return LivenessBackendErrorCode never null
     */
    public LivenessBackendErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return errorCode.name();
    }
}
