// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it): the base
// activity of a camera screen that records a video of the frames it shows.
package com.ralnevio.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.ralnevio.common.enums.RegCameraType;
import com.ralnevio.common.video.VideoEncoder;

import java.util.Locale;

public abstract class VideoRecordingActivity extends AppCompatActivity {
    protected VideoEncoder videoEncoder;
    protected Camera2Fragment cameraFragment;
    protected LocalizationCallbacks localizationCallback;
    /** The status the running video ends with. */
    protected int videoStatus;
    /** Display rotation when the screen started: 0 for 0 or 180 degrees, 1 for 270, 2 for 90. */
    protected int startVideoOrientation;
    protected boolean isStartRecording;

    /** @return the language tag (e.g. "de" or "pt-BR") of the texts to show, or null for the system's */
    protected String getLocale() {
        return null;
    }

    /** Runs on a back press. */
    protected void onBackPressedAction() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        String locale = getLocale();
        if (locale != null && !locale.isEmpty()) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(Locale.forLanguageTag(locale));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressedAction();
            }
        });
    }

    /** Hands a frame to the running video, if any. */
    protected void addFrameToEncoder(byte[] nv21) {
        if (videoEncoder != null) {
            videoEncoder.addFrame(nv21);
        }
    }

    /** Ends the running video with videoStatus; its completion callback gets the file. */
    protected void completeVideoEncoder() {
        if (videoEncoder != null) {
            videoEncoder.completeEncode(videoStatus);
        }
    }

    /**
     * Gives the encoder the camera's frame size and the rotation that makes the frames upright on
     * the starting display: the sensor orientation plus the display rotation for the front camera,
     * minus it for the back one.
     */
    protected void setupVideoEncoderSettings() {
        int display = startVideoOrientation == 1 ? 270 : startVideoOrientation == 2 ? 90 : 0;
        int sensor = cameraFragment.getCameraOrientation();
        int orientation = cameraFragment.getCameraType() == RegCameraType.FRONT
                ? (sensor + display) % 360 : (sensor - display + 360) % 360;
        videoEncoder.setVideoSettings(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight(), orientation);
    }
}
