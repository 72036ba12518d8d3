package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.LivenessErrorCode;

/**
 * The error a liveness check ended with. When the service judged the face, the service's reason
 * comes along as the underlying exception.
 */
public class LivenessErrorException extends Exception {
    private final LivenessErrorCode errorCode;
    private final LivenessBackendException underlyingException;

    public LivenessErrorException(LivenessErrorCode errorCode) {
        this(errorCode, null);
    }

    public LivenessErrorException(LivenessErrorCode errorCode, LivenessBackendException underlyingException) {
        super(errorCode.getFieldName(), underlyingException);
        this.errorCode = errorCode;
        this.underlyingException = underlyingException;
    }

    /**
     * @return LivenessErrorCode the reason of the failure
     */
    public LivenessErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * @return LivenessBackendException the service's reason, or null when the service gave none
     */
    public LivenessBackendException getUnderlyingException() {
        return underlyingException;
    }
}
