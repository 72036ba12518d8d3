package com.ralnevio.facesdk.model.results;

import com.ralnevio.facesdk.exception.FaceCaptureException;

/**
 * Result of a face capture, built by FaceCaptureResponseBuilder.
 */
public class FaceCaptureResponse {
    private final FaceCaptureException exception;

    FaceCaptureResponse(FaceCaptureException exception) {
        this.exception = exception;
    }

    /**
     * @return FaceCaptureException the error the capture ended with, or null
     */
    public FaceCaptureException getException() {
        return exception;
    }
}
