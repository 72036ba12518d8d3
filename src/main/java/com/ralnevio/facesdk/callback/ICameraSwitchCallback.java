package com.ralnevio.facesdk.callback;

/**
 * Told the camera id a capture screen switched to.
 */
public interface ICameraSwitchCallback {
    void onCameraSwitched(int cameraId);
}
