package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a FaceCaptureConfiguration from a parcel. Fields must be read in exactly the order they
 * were written. Booleans travel as strings, and Boolean.parseBoolean reads null as false.
 */
public final class FaceCaptureConfigurationCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel in) {
    // Arguments are evaluated left to right, so the parcel is consumed in this order: camera id,
    // four flags, the UI fragment class, the list count and its items, vibrate, rotation angle,
    // the rotation-angle-set flag, then the remaining fields.
    return FaceCaptureConfiguration.Builder.applyRotationAngleSet(FaceCaptureConfiguration.Builder.readScreenOrientations(new FaceCaptureConfiguration.Builder()
        .setCameraId(in.readInt())
        .setCameraSwitchEnabled(Boolean.parseBoolean(in.readString()))
        .setTorchButtonEnabled(Boolean.parseBoolean(in.readString()))
        .setCloseButtonEnabled(Boolean.parseBoolean(in.readString()))
        .setCopyright(Boolean.parseBoolean(in.readString()))
        .registerUiFragmentClass((Class) in.readSerializable()),
            in.readInt(),
            in
        ).setVibrateOnStep(Boolean.parseBoolean(in.readString()))
        .setCameraRotationAngle(in.readInt()),
            Boolean.parseBoolean(in.readString())
        ).setPreventScreenRecording(Boolean.parseBoolean(in.readString()))
        .setTimeout(in.readFloat())
        .setHoldStillDuration(in.readFloat())
        .setDetectOcclusion(Boolean.parseBoolean(in.readString()))
        .setShowFaceAnimation(Boolean.parseBoolean(in.readString()))
        .build();
  }

  @Override
  public final Object[] newArray(int size) {
    return new FaceCaptureConfiguration[size];
  }
}
