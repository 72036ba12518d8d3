package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.FaceCaptureResponse;

/**
 * Receives the result of a face capture screen.
 */
public interface FaceCaptureCallback {
    void onFaceCaptured(FaceCaptureResponse response);
}
