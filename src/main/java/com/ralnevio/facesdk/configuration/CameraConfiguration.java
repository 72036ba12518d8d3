package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.ralnevio.facesdk.enums.ScreenOrientation;

/**
 * The camera and screen settings every capture screen reads. A screen receives its configuration
 * as the Parcelable intent extra "configuration".
 */
public abstract class CameraConfiguration implements Parcelable {
    /**
     * Negative: the screen picks the first front-facing lens.
     */
    int cameraId = -1;
    boolean cameraSwitchEnabled;
    boolean torchButtonEnabled = true;
    boolean closeButtonEnabled = true;
    boolean copyright = true;
    Class<? extends Fragment> uiFragmentClass;
    ScreenOrientation[] screenOrientation = new ScreenOrientation[0];
    boolean vibrateOnSteps;
    /**
     * Null: the screen computes the angle from the sensor and the display.
     */
    Integer cameraRotationAngle;
    boolean preventScreenRecording;

    /**
     * @return int the camera id to open; negative (the default) picks the first front lens
     */
    public int getCameraId() {
        return cameraId;
    }

    /**
     * @return boolean whether the camera swap button is shown (default false)
     */
    public boolean isCameraSwitchEnabled() {
        return cameraSwitchEnabled;
    }

    /**
     * @return boolean whether the light button is shown (default true)
     */
    public boolean isTorchButtonEnabled() {
        return torchButtonEnabled;
    }

    /**
     * @return boolean whether the close button is shown (default true)
     */
    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    /**
     * @return boolean whether the copyright image is shown (default true)
     */
    public boolean hasCopyright() {
        return copyright;
    }

    /**
     * @return Class the FaceUiFragment subclass to show over the camera, or null for the default
     */
    public Class<? extends Fragment> getRegisteredUiFragmentClass() {
        return uiFragmentClass;
    }

    /**
     * @return ScreenOrientation[] the allowed orientations; none (the default) means portrait
     */
    public ScreenOrientation[] getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * @return boolean whether the device vibrates on each step (default false)
     */
    public boolean isVibrateOnSteps() {
        return vibrateOnSteps;
    }

    /**
     * @return Integer the camera rotation in degrees, or null (the default) to compute it
     */
    public Integer getCameraRotationAngle() {
        return cameraRotationAngle;
    }

    /**
     * @return boolean whether screenshots and screen recording are blocked (default false)
     */
    public boolean doPreventScreenRecording() {
        return preventScreenRecording;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields both creators read first, in their order: booleans as strings, the
     * orientations as a count and names, the rotation angle as an int plus a "set" flag.
     */
    void writeCameraFields(Parcel dest) {
        dest.writeInt(cameraId);
        dest.writeString(String.valueOf(cameraSwitchEnabled));
        dest.writeString(String.valueOf(torchButtonEnabled));
        dest.writeString(String.valueOf(closeButtonEnabled));
        dest.writeString(String.valueOf(copyright));
        dest.writeSerializable(uiFragmentClass);
        dest.writeInt(screenOrientation.length);
        for (ScreenOrientation orientation : screenOrientation) {
            dest.writeString(orientation.name());
        }
        dest.writeString(String.valueOf(vibrateOnSteps));
        dest.writeInt(cameraRotationAngle == null ? 0 : cameraRotationAngle);
        dest.writeString(String.valueOf(cameraRotationAngle != null));
        dest.writeString(String.valueOf(preventScreenRecording));
    }

    /**
     * The setters both configurations share; each returns the builder of its own class. Like
     * UiConfiguration.Builder, build() hands over the instance being filled, so later setter
     * calls still change it.
     */
    @SuppressWarnings("unchecked")
    public abstract static class BaseBuilder<B extends BaseBuilder<B, C>, C extends CameraConfiguration> {
        final C configuration;

        BaseBuilder(C configuration) {
            this.configuration = configuration;
        }

        /**
         * Reads count orientation names, as writeCameraFields wrote them.
         */
        public static <T extends BaseBuilder<T, ?>> T readScreenOrientations(T builder, int count, Parcel in) {
            ScreenOrientation[] orientations = new ScreenOrientation[count];
            for (int i = 0; i < count; i++) {
                orientations[i] = ScreenOrientation.valueOf(in.readString());
            }
            return builder.setScreenOrientation(orientations);
        }

        /**
         * A false flag means no rotation angle was set, so the int read before it is dropped.
         */
        public static <T extends BaseBuilder<T, ?>> T applyRotationAngleSet(T builder, boolean rotationAngleSet) {
            if (!rotationAngleSet) {
                builder.configuration.cameraRotationAngle = null;
            }
            return builder;
        }

        public B setCameraId(int cameraId) {
            configuration.cameraId = cameraId;
            return (B) this;
        }

        public B setCameraSwitchEnabled(boolean enabled) {
            configuration.cameraSwitchEnabled = enabled;
            return (B) this;
        }

        public B setTorchButtonEnabled(boolean enabled) {
            configuration.torchButtonEnabled = enabled;
            return (B) this;
        }

        public B setCloseButtonEnabled(boolean enabled) {
            configuration.closeButtonEnabled = enabled;
            return (B) this;
        }

        public B setCopyright(boolean copyright) {
            configuration.copyright = copyright;
            return (B) this;
        }

        /**
         * @param uiFragmentClass a FaceUiFragment subclass with a public no-argument constructor
         */
        public B registerUiFragmentClass(Class<? extends Fragment> uiFragmentClass) {
            configuration.uiFragmentClass = uiFragmentClass;
            return (B) this;
        }

        public B setScreenOrientation(ScreenOrientation... orientations) {
            configuration.screenOrientation = orientations;
            return (B) this;
        }

        public B setVibrateOnStep(boolean vibrate) {
            configuration.vibrateOnSteps = vibrate;
            return (B) this;
        }

        public B setCameraRotationAngle(int angle) {
            configuration.cameraRotationAngle = angle;
            return (B) this;
        }

        public B setPreventScreenRecording(boolean prevent) {
            configuration.preventScreenRecording = prevent;
            return (B) this;
        }

        public C build() {
            return configuration;
        }
    }
}
