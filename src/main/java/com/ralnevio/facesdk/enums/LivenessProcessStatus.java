package com.ralnevio.facesdk.enums;

/**
 * Steps of a liveness check, reported to the client through a LivenessNotification.<br>
 */
public enum LivenessProcessStatus {
    START,
    PREPARING,
    NEW_SESSION,
    NEXT_STAGE,
    SECTOR_CHANGED,
    PROGRESS,
    FIT_FACE,
    MOVE_CLOSER,
    MOVE_AWAY,
    TURN_HEAD,
    LOW_BRIGHTNESS,
    REMOVE_OCCLUSION,
    PROCESSING,
    FAILED,
    RETRY,
    SUCCESS
}
