package com.ralnevio.facesdk.listener;

import java.net.HttpURLConnection;

/**
 * Sees every request to the liveness service before it is sent, e.g. to add headers.
 */
public interface NetworkInterceptorListener {
    void onPrepareRequest(HttpURLConnection connection);
}
