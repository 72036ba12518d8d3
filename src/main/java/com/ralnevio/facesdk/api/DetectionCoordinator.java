package com.ralnevio.facesdk.api;

/**
 * What the FaceCaptureController reports to its screen, always on the main thread.
 */
public interface DetectionCoordinator extends FaceCaptureListener {
    /** The core moved to the next stage; the face is to turn toward {@code targetSector}. */
    void onStageChanged(int targetSector);

    void onTargetSectorChanged(int targetSector);

    /** The core's illumination value: 0..7 for a dark face, -1 once the light is fine again. */
    void onCoreValueChanged(int coreValue);

    void onFaceDetectionFinished();

    void onProcessingTimeout();

    void onFrameProcessingFailed();

    /** The session's result, made by {@link FaceCaptureController#completeSession}. */
    void onFaceDetectionComplete(FaceDetectionResult result, LivenessSession session);
}
