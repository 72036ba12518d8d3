package com.ralnevio.facesdk.enums;

/**
 * Groups of image quality characteristics.<br>
 */
public enum ImageQualityGroupName {
    /** Size and sharpness of the image itself. */
    IMAGE_CHARACTERISTICS,
    /** Size and position of the head in the image. */
    HEAD_SIZE_AND_POSITION,
    /** Quality of the face. */
    FACE_QUALITY
}
