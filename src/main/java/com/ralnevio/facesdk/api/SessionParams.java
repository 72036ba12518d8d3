package com.ralnevio.facesdk.api;

/**
 * What a detection session is started with: the frame and camera, the device, and the optional
 * core settings (null = the core's default).
 */
public class SessionParams {
    public int frameWidth;
    public int frameHeight;
    /** The camera's rotation against the display, in degrees. */
    public int cameraRotation;
    /** The rotation the core turns frames by: -90, 0, 90 or 180. */
    public int rotationAngle;
    public int displayBrightness;
    public int batteryPercentage;
    public float horizontalViewAngle;
    public float focalLength;
    public Float normalTimeout;
    public Integer minBrightness;
    public Float minHoldStillFraction;
    public Integer messageQueueSize;
    public Float holdStillTimeout;
    public boolean metadataAllowed;
    public Boolean detectOcclusion;
    public Boolean alwaysShowMessage;
}
