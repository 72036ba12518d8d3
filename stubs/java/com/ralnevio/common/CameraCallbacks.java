// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it):
// what the camera fragment tells its host activity.
package com.ralnevio.common;

public interface CameraCallbacks {
    /** The camera opened; false when the app does not hold the CAMERA permission (no frames follow). */
    void onCameraOpened(boolean permissionGranted);

    /** One NV21 frame of the camera's current size. */
    void onFrame(byte[] nv21);

    boolean isFlashLightOn();
}
