package com.ralnevio.facesdk.enums;

/**
 * Outcome of one measured image quality characteristic.<br>
 */
public enum ImageQualityResultStatus {
    /** The value lies outside its range. */
    FAILED,
    /** The value lies within its range. */
    PASSED,
    /** The characteristic could not be measured. */
    UNDETERMINED
}
