package com.ralnevio.facesdk.enums;

/**
 * Camera problems that stop a capture screen before it starts.<br>
 */
public enum CameraErrorCode {
    /** The camera permission is not granted. */
    CAMERA_NO_PERMISSION,
    /** No camera is available on the device. */
    CAMERA_NOT_AVAILABLE
}
