// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it): the base
// of its camera fragments, holding what the open camera reports and is asked for.
package com.ralnevio.common;

import android.os.SystemClock;
import android.util.Size;

import androidx.fragment.app.Fragment;

public abstract class RegCameraFragment extends Fragment {
    protected CameraState cameraState = new CameraState();

    public CameraState getCameraState() {
        return cameraState;
    }

    /**
     * Ranges and values of the open camera (exposure times in nanoseconds, compensation in 1/6 EV
     * steps). The current values are what the camera uses, the target values what the screen asked
     * for, the initial values a snapshot taken before the screen's first change.
     */
    public static class CameraState {
        /** The size the camera delivers frames at. */
        public Size currentSize;
        /** The size asked for; the camera switches to it with its next frame. */
        public Size targetSize;
        public int currentIso;
        public int targetIso;
        public int minIso = 50;
        public int maxIso = 3200;
        public int initialIso;
        public int currentExposureCompensation;
        public int targetExposureCompensation;
        public int minExposureCompensation = -12;
        public int maxExposureCompensation = 12;
        public long currentExposureTime;
        public long targetExposureTime;
        public long minExposureTime = 100_000L;
        public long maxExposureTime = 250_000_000L;
        public long initialExposureTime;
        /** The last value the face-processing core asked the camera for. */
        public int coreValue;
        /** How the screen adjusts the camera: 1 compensation, 2 exposure time, 3 ISO, 4 resolution. */
        public int modeType;
        long frameTimeMs;

        public Float getCurrentExposureTimeInSecond() {
            return currentExposureTime / 1e9f;
        }

        public Float getTargetExposureTimeInSecond() {
            return targetExposureTime / 1e9f;
        }

        /** @return how long ago the last frame was taken */
        public long getTimeStampDelayMs() {
            return SystemClock.elapsedRealtime() - frameTimeMs;
        }

        /** Takes the current exposure time and ISO as the initial ones, unless already taken. */
        public void setInitialCameraValues() {
            if (initialExposureTime == 0 && initialIso == 0) {
                initialExposureTime = currentExposureTime;
                initialIso = currentIso;
            }
        }

        public void resetInitialCameraValues() {
            initialExposureTime = 0;
            initialIso = 0;
        }
    }
}
