package com.ralnevio.facesdk;

/**
 * Told by the camera overlay when its face-rect animation ends or is stopped; lets the activity
 * handle face messages again.
 */
public final class SectorAnimationCallback {
    private final BaseFaceCaptureActivity activity;

    SectorAnimationCallback(BaseFaceCaptureActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd() {
        activity.sectorAnimating = false;
    }
}
