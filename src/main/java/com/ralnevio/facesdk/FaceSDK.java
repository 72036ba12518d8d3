package com.ralnevio.facesdk;

import android.util.Log;

/**
 * Entry point of the SDK, one instance per process.
 */
public final class FaceSDK extends FaceSdkState {
    private static final FaceSDK INSTANCE = new FaceSDK();

    /**
     * The SDK's log, tag "FaceSDK".
     */
    public static final Logger LOG = new Logger();

    private FaceSDK() {
    }

    public static FaceSDK Instance() {
        return INSTANCE;
    }

    /**
     * Writes to android.util.Log.
     */
    public static final class Logger {
        private static final String TAG = "FaceSDK";

        public void d(String message) {
            Log.d(TAG, message);
        }

        public void e(String message) {
            Log.e(TAG, message);
        }

        public void e(Throwable throwable) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
