package com.ralnevio.facesdk;

import com.ralnevio.facesdk.api.ApiClient;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;

/**
 * The state a running capture screen shares with the SDK entry point.
 */
public abstract class FaceSdkState {
    /** The calling app's receiver of a face capture result; cleared once it got one. */
    public FaceCaptureCallback faceCaptureCallback;
    public boolean captureInProgress;
    /** The transaction id of the running liveness session, null when none runs. */
    public String currentSession;
    public int attemptCount;

    /**
     * Frees what the finished capture held: its attempt count and the core's session.
     */
    public void release() {
        attemptCount = 0;
        ApiClient.getInstance().process(null, ApiClient.ABORT, null, null);
    }
}
