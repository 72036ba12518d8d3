package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;

/**
 * The error a face capture ended with.
 */
public class FaceCaptureException extends Exception {
    private final FaceCaptureErrorCode errorCode;

    public FaceCaptureException(FaceCaptureErrorCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * @return FaceCaptureErrorCode the reason of the failure
     */
    public FaceCaptureErrorCode getErrorCode() {
        return errorCode;
    }
}
