package com.ralnevio.facesdk.model.results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

/**
 * Result of a liveness check, built by LivenessResponseBuilder.
 */
public class LivenessResponse {
    private final LivenessStatus liveness;
    private final LivenessErrorException exception;
    private final String tag;
    private final String transactionId;
    private final Bitmap[] images;

    LivenessResponse(LivenessStatus liveness, LivenessErrorException exception, String tag, String transactionId, Bitmap[] images) {
        this.liveness = liveness;
        this.exception = exception;
        this.tag = tag;
        this.transactionId = transactionId;
        this.images = images;
    }

    /**
     * @return LivenessStatus PASSED for a live person, UNKNOWN otherwise
     */
    public LivenessStatus getLiveness() {
        return liveness;
    }

    /**
     * @return LivenessErrorException the error the check ended with, or null
     */
    public LivenessErrorException getException() {
        return exception;
    }

    /**
     * @return String the session tag, or null
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return String the transaction id of the attempt, or null
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * @return Bitmap[] the captured frames attached to the result, or null
     */
    public Bitmap[] getImages() {
        return images;
    }
}
