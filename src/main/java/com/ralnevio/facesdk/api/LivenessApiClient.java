/*
 * Talks to the liveness service over HTTP. startSession posts a LivenessRequest to /session and
 * yields a LivenessSession; checkLiveness optionally posts the video, then posts the image to
 * /liveness and yields a LivenessApiResult. Each blocking post runs on a fresh thread, and
 * failures never reach the caller as exceptions but become an error session or an error response.
 * The interceptor field is read on the worker thread at the moment of each post.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.os.Handler;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessBackendException;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.facesdk.model.results.LivenessResponseBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the liveness service at url. Each call runs on a background thread of its own; its
 * answer, or its failure, reaches the callback set at that moment on the main thread.
 */
public class LivenessApiClient {
    /**
     * Paths such as /session are appended to it as is, so a base ending in a slash gives a double
     * slash.
     */
    private final String url;
    public NetworkInterceptorListener networkInterceptorListener;
    public SessionCallback sessionCallback;
    public FrameResultCallback resultCallback;

    public LivenessApiClient(String url) {
        this.url = url;
    }

    /** A service that cannot be reached or refuses gives a session whose error is SESSION_START_FAILED. */
    public void startSession(Context context, LivenessRequest request) {
        // Built on the caller's thread from the context's main looper, so delivery lands on the
        // main thread whichever thread called.
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            LivenessSession session;
            try {
                // toJson can throw JSONException too, and it is caught below like a network
                // failure.
                session = LivenessSession.fromJson(post(url + "/session", "application/json",
                        request.toJson().getBytes(StandardCharsets.UTF_8), networkInterceptorListener));
            } catch (IOException | JSONException e) {
                FaceSDK.Instance().LOG.e(e);
                session = new LivenessSession();
                session.error = new LivenessErrorException(LivenessErrorCode.SESSION_START_FAILED);
            }
            // An effectively final copy is needed because session is reassigned in the catch and
            // the lambda cannot capture it.
            LivenessSession answer = session;
            mainHandler.post(() -> {
                // The field is read at delivery time, so a callback cleared meanwhile drops the
                // answer.
                SessionCallback callback = sessionCallback;
                if (callback != null)
                    callback.onSessionCreated(answer);
            });
        }).start();
    }

    /**
     * A synchronously uploaded video goes first. A service that cannot be reached or refuses gives a
     * response whose exception is API_CALL_FAILED.
     */
    public void checkLiveness(Context context, FaceDetectionResult result) {
        Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(() -> {
            LivenessResponse response;
            try {
                // Any failure of the video post skips the liveness post entirely, because the
                // IOException jumps to the catch. The video's answer body is ignored.
                if (result.video != null)
                    post(url + "/video?index=1&transactionId=" + URLEncoder.encode(result.transactionId, "UTF-8")
                            + "&tag=" + URLEncoder.encode(String.valueOf(result.tag), "UTF-8"),
                            "application/octet-stream", result.video, networkInterceptorListener);
                // Android's JSONObject.put with a null value removes the key, so null fields are
                // left out of the body rather than sent as null.
                JSONObject request = new JSONObject();
                request.put("transactionId", result.transactionId);
                request.put("tag", result.tag);
                request.put("publicKey", result.publicKey);
                request.put("image", result.base64Image);
                response = parseVerdict(post(url + "/liveness", "application/json",
                        request.toString().getBytes(StandardCharsets.UTF_8), networkInterceptorListener), result.tag);
            } catch (IOException | JSONException | IllegalArgumentException e) {
                FaceSDK.Instance().LOG.e(e);
                // The error response keeps the request's tag and transaction id, so the app can
                // still match it to its attempt.
                response = new LivenessResponseBuilder().setData(result.tag, result.transactionId,
                        new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED), null).build();
            }
            LivenessApiResult answer = new LivenessApiResult(response);
            mainHandler.post(() -> {
                FrameResultCallback callback = resultCallback;
                if (callback != null)
                    callback.onResult(answer);
            });
        }).start();
    }

    /** PASSED, or a failure whose underlying backend exception carries the service's error code. */
    private static LivenessResponse parseVerdict(String json, String tag) throws JSONException {
        JSONObject verdict = new JSONObject(json);
        LivenessResponseBuilder builder = new LivenessResponseBuilder();
        LivenessErrorException exception = null;
        // Only the exact string "PASSED" counts. A missing status throws JSONException, which
        // checkLiveness turns into API_CALL_FAILED.
        if ("PASSED".equals(verdict.getString("status"))) {
            builder.setLiveness(LivenessStatus.PASSED);
        } else {
            // A missing code is looked up as "UNDEFINED"; a code such as "XYZ" with no constant
            // throws instead.
            exception = new LivenessErrorException(LivenessErrorCode.PROCESSING_FAILED, new LivenessBackendException(
                    LivenessBackendErrorCode.valueOf(verdict.optString("code", "UNDEFINED"))));
        }
        // The transaction id comes from the verdict, not from the request; if it is missing,
        // JSONException is thrown.
        return builder.setData(tag, verdict.getString("transactionId"), exception, null).build();
    }

    /**
     * Posts body to address, after the interceptor (may be null) saw the request, and returns the
     * answer; any status but 200 is an IOException.
     */
    static String post(String address, String contentType, byte[] body, NetworkInterceptorListener interceptor)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A connect timeout of 10 s and a read timeout of 30 s surface as
            // SocketTimeoutException, which is an IOException, so callers treat them as an
            // unreachable service.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", contentType);
            // Runs after the method, timeouts and Content-Type are set, so the interceptor can
            // override them, and before the body is written, since request headers cannot change
            // once output starts.
            if (interceptor != null)
                interceptor.onPrepareRequest(connection);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Every other status fails, 201 and 204 included, so a success answer must be exactly
            // 200.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " from " + address);
            try (InputStream in = connection.getInputStream()) {
                // The whole body is read into memory and decoded as UTF-8.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on the failure paths as well, so a refused or timed-out request still releases
            // its connection.
            connection.disconnect();
        }
    }
}
