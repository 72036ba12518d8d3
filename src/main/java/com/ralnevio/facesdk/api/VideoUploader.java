/*
 * Sends encoded capture videos to the liveness service. upload first tells the completion
 * listener, then queues a task on the request's executor that builds the query address, reads the
 * file and posts its bytes.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.FaceSDK;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Posts each encoded video to the liveness service, on the request's executor.
 */
public class VideoUploader {
    private final VideoRequest request;

    public VideoUploader(VideoRequest request) {
        this.request = request;
    }

    /** The completion listener hears of the video at once; a failed upload is logged and dropped. */
    public void upload(File file, int status, boolean fixedSize, String videoKey, String sessionToken, int videoIndex) {
        // This runs on the caller's thread before the task is queued, so the listener hears
        // nothing of the upload's outcome.
        if (request.videoEncoderCompletion != null)
            request.videoEncoderCompletion.onVideoReady(videoKey, file);
        request.executor.execute(() -> {
            try {
                // For example, index 2, status 1 and fixedSize true give serviceUrl +
                // "/video?index=2&status=1&fixedSize=true".
                StringBuilder address = new StringBuilder(request.serviceUrl).append("/video?index=").append(videoIndex)
                        .append("&status=").append(status).append("&fixedSize=").append(fixedSize);
                // A null key or token leaves out its parameter; a set one is URL-encoded.
                if (videoKey != null)
                    address.append("&transactionId=").append(URLEncoder.encode(videoKey, "UTF-8"));
                if (sessionToken != null)
                    address.append("&tag=").append(URLEncoder.encode(sessionToken, "UTF-8"));
                // The file is read only when the task runs, so it must still exist then.
                String answer = LivenessApiClient.post(address.toString(), "application/octet-stream",
                        Files.readAllBytes(file.toPath()), request.networkInterceptorListener);
                FaceSDK.Instance().LOG.d("Video uploaded: " + answer);
            } catch (IOException e) {
                // This catches read and post failures alike, and the video is not sent again.
                FaceSDK.Instance().LOG.e(e);
            }
        });
    }
}
