package com.ralnevio.facesdk.enums;

/**
 * Names of image quality characteristics, each with the string a result reports it by.<br>
 */
public enum ImageQualityCharacteristicName {
    /** Width of the image in pixels. */
    IMAGE_WIDTH("ImageWidth"),
    /** Height of the image in pixels. */
    IMAGE_HEIGHT("ImageHeight"),
    /** Distance between the eyes in pixels. */
    EYES_DISTANCE("EyesDistance"),
    /** Sharpness of the face. */
    SHARPNESS("Sharpness");

    private final String value;

    ImageQualityCharacteristicName(String value) {
        this.value = value;
    }

    /**
     * Same lookup as CustomizationImage.get: exact, case-sensitive; an unknown or null value
     * returns null.
     */
    public static ImageQualityCharacteristicName get(String value) {
        for (ImageQualityCharacteristicName name : ImageQualityCharacteristicName.values()) {
            if (name.value.equals(value))
                return name;
        }
        return null;
    }

    /**
     * Inverse of get().
     */
    public String getValue() {
        return value;
    }
}
