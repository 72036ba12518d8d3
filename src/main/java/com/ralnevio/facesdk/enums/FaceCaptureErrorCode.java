package com.ralnevio.facesdk.enums;

/**
 * These error codes indicate a face capture result in failure.<br>
 */
public enum FaceCaptureErrorCode {
    /** The camera permission is denied. */
    CAMERA_NO_PERMISSION
}
