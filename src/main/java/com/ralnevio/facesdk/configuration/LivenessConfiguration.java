package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessType;
import com.ralnevio.facesdk.enums.RecordingProcess;
import com.ralnevio.facesdk.fragment.BaseFaceLivenessProcessingFragment;

import org.json.JSONObject;

/**
 * Settings of the liveness check screen, built by LivenessConfiguration.Builder.
 */
public class LivenessConfiguration extends CameraConfiguration {
    public static final Parcelable.Creator CREATOR = new LivenessConfigurationCreator();

    private int attemptsCount;
    private boolean locationTrackingEnabled = true;
    private Class<? extends BaseFaceLivenessProcessingFragment> processingFragment;
    private RecordingProcess recordingProcess = RecordingProcess.SYNCHRONOUS_UPLOAD;
    private String tag;
    private LivenessSkipStep[] skipStep = new LivenessSkipStep[0];
    private LivenessType type = LivenessType.ACTIVE;
    private boolean useBackCameraAsFront;
    private JSONObject metadata;

    /**
     * @return int the number of attempts; zero or less (the default) means unlimited
     */
    public int getAttemptsCount() {
        return attemptsCount;
    }

    /**
     * @return boolean whether device metadata goes with the session (default true)
     */
    public boolean isLocationTrackingEnabled() {
        return locationTrackingEnabled;
    }

    /**
     * @return Class the processing/retry fragment class, or null for the default one
     */
    public Class<? extends BaseFaceLivenessProcessingFragment> getProcessingFragment() {
        return processingFragment;
    }

    /**
     * @return RecordingProcess whether attempts are recorded and uploaded (default SYNCHRONOUS_UPLOAD)
     */
    public RecordingProcess getRecordingProcess() {
        return recordingProcess;
    }

    /**
     * @return String the session tag, or null to use the one the service gives
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return LivenessSkipStep[] the screens to skip (default none)
     */
    public LivenessSkipStep[] getSkipStep() {
        return skipStep;
    }

    /**
     * @return LivenessType the kind of check (default ACTIVE)
     */
    public LivenessType getType() {
        return type;
    }

    /**
     * @return boolean whether the back camera is used in place of the front one (default false)
     */
    public boolean isUseBackCameraAsFront() {
        return useBackCameraAsFront;
    }

    /**
     * @return JSONObject client metadata sent with the session, or null
     */
    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Writes exactly what LivenessConfigurationCreator reads, in its order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeCameraFields(dest);
        dest.writeInt(attemptsCount);
        dest.writeString(String.valueOf(locationTrackingEnabled));
        dest.writeSerializable(processingFragment);
        dest.writeString(recordingProcess.name());
        dest.writeString(tag);
        dest.writeInt(skipStep.length);
        for (LivenessSkipStep step : skipStep) {
            dest.writeString(step.name());
        }
        dest.writeString(type.name());
        dest.writeString(String.valueOf(useBackCameraAsFront));
        dest.writeString(metadata == null ? null : metadata.toString());
    }

    public static class Builder extends BaseBuilder<Builder, LivenessConfiguration> {
        public Builder() {
            super(new LivenessConfiguration());
        }

        /**
         * Reads count skip step names, as writeToParcel wrote them.
         */
        public static Builder readSkipSteps(Builder builder, int count, Parcel in) {
            LivenessSkipStep[] steps = new LivenessSkipStep[count];
            for (int i = 0; i < count; i++) {
                steps[i] = LivenessSkipStep.valueOf(in.readString());
            }
            return builder.setSkipStep(steps);
        }

        public Builder setAttemptsCount(int attemptsCount) {
            configuration.attemptsCount = attemptsCount;
            return this;
        }

        public Builder setLocationTrackingEnabled(boolean enabled) {
            configuration.locationTrackingEnabled = enabled;
            return this;
        }

        /**
         * @param fragmentClass a BaseFaceLivenessProcessingFragment subclass with a public
         *                      no-argument constructor
         */
        public Builder registerProcessingFragment(Class<? extends BaseFaceLivenessProcessingFragment> fragmentClass) {
            configuration.processingFragment = fragmentClass;
            return this;
        }

        public Builder setRecordingProcess(RecordingProcess recordingProcess) {
            configuration.recordingProcess = recordingProcess;
            return this;
        }

        public Builder setTag(String tag) {
            configuration.tag = tag;
            return this;
        }

        public Builder setSkipStep(LivenessSkipStep... steps) {
            configuration.skipStep = steps;
            return this;
        }

        public Builder setType(LivenessType type) {
            configuration.type = type;
            return this;
        }

        public Builder setUseBackCameraInFront(boolean useBackCamera) {
            configuration.useBackCameraAsFront = useBackCamera;
            return this;
        }

        public Builder setMetadata(JSONObject metadata) {
            configuration.metadata = metadata;
            return this;
        }
    }
}
