package com.ralnevio.facesdk.enums;

/**
 * Whether a video of each liveness attempt is recorded and uploaded to the service.<br>
 */
public enum RecordingProcess {
    /** A video is recorded and uploaded before the attempt completes. */
    SYNCHRONOUS_UPLOAD,
    /** No video is recorded. */
    NOT_UPLOAD
}
