package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

/**
 * Where and on which executor the videos of a capture go.
 */
public class VideoRequest {
    final TaskExecutor executor;
    final String serviceUrl;
    public NetworkInterceptorListener networkInterceptorListener;
    public IVideoEncoderCompletion videoEncoderCompletion;

    public VideoRequest(TaskExecutor executor, String serviceUrl) {
        this.executor = executor;
        this.serviceUrl = serviceUrl;
    }
}
