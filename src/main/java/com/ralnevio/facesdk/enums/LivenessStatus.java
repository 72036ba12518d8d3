package com.ralnevio.facesdk.enums;

/**
 * Verdict of a liveness check.<br>
 */
public enum LivenessStatus {
    /** The person is live. */
    PASSED,
    /** No passed verdict was reached. */
    UNKNOWN
}
