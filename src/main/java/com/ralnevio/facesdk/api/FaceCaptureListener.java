package com.ralnevio.facesdk.api;

import android.graphics.RectF;

/**
 * What a face capture screen does with detection: show each face message, and end detection
 * when it is stopped or completed.
 */
public interface FaceCaptureListener {
    void onFaceMessage(FaceMessage message, float progress, int currentSector, RectF faceRect, ProcessingStage stage);

    void onDetectionStopped();

    void onDetectionCompleted();
}
