package com.ralnevio.facesdk.api;

/**
 * Told on the main thread whether a detection session started.
 */
public interface ProcessingCallback {
    void onResult(boolean started);
}
