/*
 * Rebuilds a LivenessConfiguration from a Parcel by reading each field in a fixed sequence,
 * passing the values to a LivenessConfiguration.Builder, and calling build. Java evaluates the
 * nested call arguments left to right, so the way the chain is nested sets the parcel format that
 * the writer must match. newArray supplies correctly typed arrays for the Parcelable machinery.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.enums.LivenessType;
import com.ralnevio.facesdk.enums.RecordingProcess;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // The first three fields are read into locals to keep the parcel order, and set on the
        // builder near the end.
        int cameraId = in.readInt();
        boolean isCameraSwitchEnabled = Boolean.parseBoolean(in.readString());
        boolean isTorchButtonEnabled = Boolean.parseBoolean(in.readString());

        LivenessConfiguration.Builder builder = LivenessConfiguration.Builder.readSkipSteps(LivenessConfiguration.Builder.applyRotationAngleSet(LivenessConfiguration.Builder.readScreenOrientations(new LivenessConfiguration.Builder()
                .setCloseButtonEnabled(Boolean.parseBoolean(in.readString()))
                .setCopyright(Boolean.parseBoolean(in.readString()))
                .registerUiFragmentClass((Class) in.readSerializable()), in.readInt(), in)
                .setVibrateOnStep(Boolean.parseBoolean(in.readString()))
                .setCameraRotationAngle(in.readInt()),
                Boolean.parseBoolean(in.readString()))
                .setPreventScreenRecording(Boolean.parseBoolean(in.readString()))
                .setAttemptsCount(in.readInt())
                .setLocationTrackingEnabled(Boolean.parseBoolean(in.readString()))
                .registerProcessingFragment((Class) in.readSerializable())
                .setRecordingProcess(RecordingProcess.valueOf(in.readString()))
                .setTag(in.readString()),
                in.readInt(), in)
                .setType(LivenessType.valueOf(in.readString()))
                .setCameraSwitchEnabled(isCameraSwitchEnabled)
                .setTorchButtonEnabled(isTorchButtonEnabled)
                .setCameraId(cameraId)
                .setUseBackCameraInFront(Boolean.parseBoolean(in.readString()));

        // Metadata is the last field. A null string leaves metadata unset, and text that is not
        // valid JSON is dropped silently while the rest of the configuration is still built.
        String metadata = in.readString();
        if (metadata != null) {
            try {
                builder = builder.setMetadata(new JSONObject(metadata));
            } catch (JSONException ignore) {
            }
        }
        return builder.build();
    }

    @Override
    public final Object[] newArray(int size) {
        return new LivenessConfiguration[size];
    }
}
