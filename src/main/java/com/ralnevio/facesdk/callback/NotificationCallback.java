package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.LivenessNotification;

/**
 * Receives a notification for every step of a liveness check.
 */
public interface NotificationCallback {
    void onLivenessNotification(LivenessNotification notification);
}
