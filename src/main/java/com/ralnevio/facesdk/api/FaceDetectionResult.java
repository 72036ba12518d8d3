package com.ralnevio.facesdk.api;

/**
 * What a finished face detection hands to the liveness service.
 */
public class FaceDetectionResult {
    public String publicKey;
    public String transactionId;
    public String tag;
    /** The last frame as a base64 JPEG. */
    public String base64Image;
    /** The attempt's video with synchronous upload, sent before the image is judged; else null. */
    public byte[] video;
}
