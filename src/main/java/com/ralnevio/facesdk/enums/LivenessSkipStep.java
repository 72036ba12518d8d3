package com.ralnevio.facesdk.enums;

/**
 * Screens of the liveness check that a configuration can skip.<br>
 */
public enum LivenessSkipStep {
    /** The onboarding screen before the camera. */
    ONBOARDING_STEP,
    /** The success screen after a passed check. */
    SUCCESS_STEP
}
