package com.ralnevio.facesdk.enums;

/**
 * These error codes indicate a liveness process result in failure.<br>
 */
public enum LivenessErrorCode {
    /**
     * This error code indicates that the SDK has not been initialized before the current call.<br>
     */
    NOT_INITIALIZED,
    /**
     * This error code indicates that there is no active or acceptable license for this operation.<br>
     */
    NO_LICENSE,
    /**
     * This error code indicates that api() call didn't succeed.<br>
     */
    API_CALL_FAILED,
    /**
     * This error code indicates that liveness check process couldn’t be started.<br>
     */
    SESSION_START_FAILED,
    /**
     * This error code indicates that liveness check process was canceled.<br>
     */
    CANCELLED,
    /**
     * This error code indicates that liveness check process didn’t finish in time.<br>
     */
    PROCESSING_TIMEOUT,
    /**
     * This error code indicates that liveness check process was not completed by some unexpected failure.<br>
     */
    PROCESSING_FAILED,

    /** This error code indicates that a frame could not be processed. */
    PROCESSING_FRAME_FAILED,

    /** This error code indicates that the application was not active. */
    APPLICATION_INACTIVE,

    /** This error code indicates that context is not present at this moment to be able to start liveness process. */
    CONTEXT_IS_NULL,

    /** This error code indicates that a call was made to a processor but this processor was already called. */
    IN_PROGRESS_ALREADY,

    /** This error code indicates that zoom is not supported. */
    ZOOM_NOT_SUPPORTED,

    /** This error code indicates that camera permission is denied.<br> */
    CAMERA_NO_PERMISSION,

    /** This error code indicates that no camera is available. */
    CAMERA_NOT_AVAILABLE;

    /**
     * Returns a fixed string per constant. Most equal the constant name, but two differ, so
     * callers must not assume getFieldName() equals name(). Since each case returns a literal,
     * renaming a constant leaves its field name unchanged.
     */
    public String getFieldName() {
        switch (this) {
            case NOT_INITIALIZED:
                return "NOT_INITIALIZED";
            case NO_LICENSE:
                return "NO_LICENSE";
            case API_CALL_FAILED:
                return "API_CALL_FAILED";
            case SESSION_START_FAILED:
                return "SESSION_START_FAILED";
            case CANCELLED:
                return "CANCELLED";
            case PROCESSING_TIMEOUT:
                return "PROCESSING_TIMEOUT";
            case PROCESSING_FAILED:
                return "PROCESSING_FAILED";
            case PROCESSING_FRAME_FAILED:
                return "PROCESSING_FRAME_FAILED";
            case APPLICATION_INACTIVE:
                return "APPLICATION_INACTIVE";
            case CONTEXT_IS_NULL:
                return "CONTEXT_IS_NULL";
            case IN_PROGRESS_ALREADY:
                return "IN_PROGRESS_ALREADY";
            case ZOOM_NOT_SUPPORTED:
                return "ZOOM_NOT_SUPPORTED";
            // For example, CAMERA_NO_PERMISSION yields "CAMERA_PERMISSION_DENIED" and
            // CAMERA_NOT_AVAILABLE yields "NO_CAMERA".
            case CAMERA_NO_PERMISSION:
                return "CAMERA_PERMISSION_DENIED";
            case CAMERA_NOT_AVAILABLE:
                return "NO_CAMERA";

        }
        // Reached only by a constant added without its own case; it then falls back to its
        // declared name.
        return name();
    }
}
