/*
 * Gathers an optional capture error and passes it to FaceCaptureResponse's package-private
 * constructor, which code outside this package cannot call.
 */
package com.ralnevio.facesdk.model.results;

import com.ralnevio.facesdk.exception.FaceCaptureException;

/**
 * Builds a FaceCaptureResponse.
 */
public class FaceCaptureResponseBuilder {
    private FaceCaptureException exception;

    public FaceCaptureResponseBuilder setException(FaceCaptureException exception) {
        this.exception = exception;
        return this;
    }

    /**
     * Without setException, or after setException(null), the built response has a null error.
     */
    public FaceCaptureResponse build() {
        return new FaceCaptureResponse(exception);
    }
}
