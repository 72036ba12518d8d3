package com.ralnevio.facesdk.enums;

/**
 * Reasons the liveness service gives for a failed verdict. The retry screen picks its hints from
 * them.<br>
 */
public enum LivenessBackendErrorCode {
    /** The service gave no reason. */
    UNDEFINED,
    ART_MASK_DETECTED,
    OCCLUSION_DETECTED,
    MEDICINE_MASK_DETECTED,
    HEADDRESS_DETECTED,
    SUNGLASSES_DETECTED,
    FOREHEAD_GLASSES_DETECTED,
    SMALL_AGE,
    HIGH_ASYMMETRY,
    FACE_OVER_EMOTIONAL,
    CLOSED_EYES_DETECTED,
    MOUTH_OPENED,
    LOW_QUALITY,
    TRACK_BREAK,
    NOT_MATCHED,
    IMAGES_COUNT_LIMIT_EXCEEDED,
    ELECTRONIC_DEVICE_DETECTED,
    WRONG_OF,
    WRONG_VIEW,
    WRONG_GEO
}
