package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a face capture screen, built by FaceCaptureConfiguration.Builder. Zero for the
 * timeout or the hold-still duration leaves the face-processing core's default.
 */
public class FaceCaptureConfiguration extends CameraConfiguration {
    public static final Parcelable.Creator CREATOR = new FaceCaptureConfigurationCreator();

    private float timeout;
    private float holdStillDuration;
    private boolean detectOcclusion = true;
    private boolean showFaceAnimation = true;

    /**
     * @return float seconds a capture may take; 0 (the default) is the core's default
     */
    public float getTimeout() {
        return timeout;
    }

    /**
     * @return float seconds the face must hold still; 0 (the default) is the core's default
     */
    public float getHoldStillDuration() {
        return holdStillDuration;
    }

    /**
     * @return boolean whether covered faces are reported (default true)
     */
    public boolean isDetectOcclusion() {
        return detectOcclusion;
    }

    /**
     * @return boolean whether the face animation is shown (default true)
     */
    public boolean isShowFaceAnimation() {
        return showFaceAnimation;
    }

    /**
     * Writes exactly what FaceCaptureConfigurationCreator reads, in its order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeCameraFields(dest);
        dest.writeFloat(timeout);
        dest.writeFloat(holdStillDuration);
        dest.writeString(String.valueOf(detectOcclusion));
        dest.writeString(String.valueOf(showFaceAnimation));
    }

    public static class Builder extends BaseBuilder<Builder, FaceCaptureConfiguration> {
        public Builder() {
            super(new FaceCaptureConfiguration());
        }

        public Builder setTimeout(float timeout) {
            configuration.timeout = timeout;
            return this;
        }

        public Builder setHoldStillDuration(float holdStillDuration) {
            configuration.holdStillDuration = holdStillDuration;
            return this;
        }

        public Builder setDetectOcclusion(boolean detectOcclusion) {
            configuration.detectOcclusion = detectOcclusion;
            return this;
        }

        public Builder setShowFaceAnimation(boolean showFaceAnimation) {
            configuration.showFaceAnimation = showFaceAnimation;
            return this;
        }
    }
}
