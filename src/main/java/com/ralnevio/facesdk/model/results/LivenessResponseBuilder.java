package com.ralnevio.facesdk.model.results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

/**
 * Builds a LivenessResponse. The liveness starts as UNKNOWN; everything else starts null.
 */
public class LivenessResponseBuilder {
    private LivenessStatus liveness = LivenessStatus.UNKNOWN;
    private LivenessErrorException exception;
    private String tag;
    private String transactionId;
    private Bitmap[] images;

    public LivenessResponseBuilder setLiveness(LivenessStatus liveness) {
        this.liveness = liveness;
        return this;
    }

    public LivenessResponseBuilder setException(LivenessErrorException exception) {
        this.exception = exception;
        return this;
    }

    /**
     * @param sessionToken the session tag
     * @param videoKey     the transaction id of the attempt
     */
    public LivenessResponseBuilder setData(String sessionToken, String videoKey, LivenessErrorException exception, Bitmap[] images) {
        this.tag = sessionToken;
        this.transactionId = videoKey;
        this.exception = exception;
        this.images = images;
        return this;
    }

    public LivenessResponse build() {
        return new LivenessResponse(liveness, exception, tag, transactionId, images);
    }
}
