package com.ralnevio.facesdk.enums;

/**
 * Used to configure image parameters on which this configuration should be applied.<br>
 */
public enum CustomizationImage {
    /** Corresponds to a close button on the onboarding screen. */
    ONBOARDING_SCREEN_CLOSE_BUTTON("onboardingScreenCloseButton"),
    /** Corresponds to an illumination image on the onboarding screen. */
    ONBOARDING_SCREEN_ILLUMINATION("onboardingScreenIllumination"),
    /** Corresponds to an accessories image on the onboarding screen. */
    ONBOARDING_SCREEN_ACCESSORIES("onboardingScreenAccessories"),
    /** Corresponds to a camera level image on the onboarding screen. */
    ONBOARDING_SCREEN_CAMERA_LEVEL("onboardingScreenCameraLevel"),

    /** Corresponds to a close button on the camera screen. */
    CAMERA_SCREEN_CLOSE_BUTTON("cameraScreenCloseButton"),
    /** Corresponds to a flashlight button in its active state on the camera screen. */
    CAMERA_SCREEN_LIGHT_ON_BUTTON("cameraScreenLightOnButton"),
    /** Corresponds to a flashlight button in its inactive state on the camera screen. */
    CAMERA_SCREEN_LIGHT_OFF_BUTTON("cameraScreenLightOffButton"),
    /** Corresponds to a change camera button on the camera screen. */
    CAMERA_SCREEN_SWITCH_BUTTON("cameraScreenSwitchButton"),

    /** Corresponds to a close button on the retry screen. */
    RETRY_SCREEN_CLOSE_BUTTON("retryScreenCloseButton"),
    /** Corresponds to an environment hint on the retry screen. */
    RETRY_SCREEN_HINT_ENVIRONMENT("retryScreenHintEnvironment"),
    /** Corresponds to a subject hint on the retry screen. */
    RETRY_SCREEN_HINT_SUBJECT("retryScreenHintSubject"),
    /** Corresponds to a geometry hint on the retry screen. */
    RETRY_SCREEN_HINT_GEO("retryScreenHintGeo"),

    /** Corresponds to a close button on the processing screen. */
    PROCESSING_SCREEN_CLOSE_BUTTON("processingScreenCloseButton"),
    /** Corresponds to an image on the success screen. */
    SUCCESS_SCREEN_IMAGE("successScreenImage");

    /**
     * The string key that get() matches against. Each constant needs its own value, since get()
     * returns the first match in declaration order.
     */
    private final String value;

    /**
     * Constructor for a CustomizationImage object
     *
     * @param value internal String field representation of CustomizationImage instance
     */
    CustomizationImage(String value) {
        this.value = value;
    }

    /**
     * Looks up a constant by exact, case-sensitive value with a linear scan over values(), which
     * copies the array on each call. An unknown or null value returns null rather than throwing.
     */
    public static CustomizationImage get(String value) {
        for (CustomizationImage image : CustomizationImage.values()) {
            if (image.value.equals(value))
                return image;
        }
        return null;
    }

    /**
     * Inverse of get(): get(x.getValue()) returns x as long as the values stay unique.
     */
    public String getValue() {
        return value;
    }
}
