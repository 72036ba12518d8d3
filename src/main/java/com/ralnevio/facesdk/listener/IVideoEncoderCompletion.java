package com.ralnevio.facesdk.listener;

import java.io.File;

/**
 * Told about each attempt's video once it is encoded and handed to the upload.
 */
public interface IVideoEncoderCompletion {
    void onVideoReady(String transactionId, File video);
}
