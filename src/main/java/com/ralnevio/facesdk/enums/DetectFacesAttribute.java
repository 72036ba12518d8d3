package com.ralnevio.facesdk.enums;

/**
 * Face parameters a detect-faces result can report.<br>
 */
public enum DetectFacesAttribute {
    /** Estimated age. */
    AGE,
    /** Emotion shown by the face. */
    EMOTION,
    /** Glasses on the face. */
    GLASSES
}
