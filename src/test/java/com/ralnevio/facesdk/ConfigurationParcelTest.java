package com.ralnevio.facesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.ralnevio.facesdk.configuration.CameraConfiguration;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessType;
import com.ralnevio.facesdk.enums.RecordingProcess;
import com.ralnevio.facesdk.enums.ScreenOrientation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A configuration goes to the screen as a Parcelable extra and must come back unchanged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationParcelTest {
    public static class UiFragment extends Fragment {
    }

    public static class ProcessingFragment extends Fragment {
    }

    /** Written and read the way an intent extra is: found through the class's CREATOR. */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T throughParcel(T value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(ConfigurationParcelTest.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    private static void assertCameraFieldsEqual(CameraConfiguration expected, CameraConfiguration actual) {
        assertEquals(expected.getCameraId(), actual.getCameraId());
        assertEquals(expected.isCameraSwitchEnabled(), actual.isCameraSwitchEnabled());
        assertEquals(expected.isTorchButtonEnabled(), actual.isTorchButtonEnabled());
        assertEquals(expected.isCloseButtonEnabled(), actual.isCloseButtonEnabled());
        assertEquals(expected.hasCopyright(), actual.hasCopyright());
        assertEquals(expected.getRegisteredUiFragmentClass(), actual.getRegisteredUiFragmentClass());
        assertArrayEquals(expected.getScreenOrientation(), actual.getScreenOrientation());
        assertEquals(expected.isVibrateOnSteps(), actual.isVibrateOnSteps());
        assertEquals(expected.getCameraRotationAngle(), actual.getCameraRotationAngle());
        assertEquals(expected.doPreventScreenRecording(), actual.doPreventScreenRecording());
    }

    @Test
    public void livenessConfigurationComesBackEqual() throws Exception {
        LivenessConfiguration sent = new LivenessConfiguration.Builder()
                .setCameraId(1)
                .setCameraSwitchEnabled(true)
                .setTorchButtonEnabled(false)
                .setCloseButtonEnabled(false)
                .setCopyright(false)
                .registerUiFragmentClass(UiFragment.class)
                .setScreenOrientation(ScreenOrientation.LANDSCAPE, ScreenOrientation.PORTRAIT)
                .setVibrateOnStep(true)
                .setPreventScreenRecording(true)
                .setAttemptsCount(3)
                .setLocationTrackingEnabled(false)
                .registerProcessingFragment(ProcessingFragment.class)
                .setRecordingProcess(RecordingProcess.NOT_UPLOAD)
                .setTag("tag-7")
                .setSkipStep(LivenessSkipStep.SUCCESS_STEP, LivenessSkipStep.ONBOARDING_STEP)
                .setType(LivenessType.PASSIVE)
                .setUseBackCameraInFront(true)
                .setMetadata(new JSONObject("{\"client\":\"a\",\"n\":2}"))
                .build();

        LivenessConfiguration received = throughParcel(sent);

        assertCameraFieldsEqual(sent, received);
        assertNull(received.getCameraRotationAngle());
        assertEquals(3, received.getAttemptsCount());
        assertEquals(false, received.isLocationTrackingEnabled());
        assertEquals(ProcessingFragment.class, received.getProcessingFragment());
        assertEquals(RecordingProcess.NOT_UPLOAD, received.getRecordingProcess());
        assertEquals("tag-7", received.getTag());
        assertArrayEquals(new LivenessSkipStep[]{LivenessSkipStep.SUCCESS_STEP, LivenessSkipStep.ONBOARDING_STEP}, received.getSkipStep());
        assertEquals(LivenessType.PASSIVE, received.getType());
        assertEquals(true, received.isUseBackCameraAsFront());
        assertEquals(sent.getMetadata().toString(), received.getMetadata().toString());

        // The defaults (no fragments, tag or metadata) travel as well.
        LivenessConfiguration defaults = new LivenessConfiguration.Builder().build();
        LivenessConfiguration receivedDefaults = throughParcel(defaults);
        assertCameraFieldsEqual(defaults, receivedDefaults);
        assertEquals(-1, receivedDefaults.getCameraId());
        assertEquals(RecordingProcess.SYNCHRONOUS_UPLOAD, receivedDefaults.getRecordingProcess());
        assertNull(receivedDefaults.getProcessingFragment());
        assertNull(receivedDefaults.getTag());
        assertNull(receivedDefaults.getMetadata());
    }

    @Test
    public void faceCaptureConfigurationComesBackEqual() {
        FaceCaptureConfiguration sent = new FaceCaptureConfiguration.Builder()
                .setCameraId(0)
                .setCameraSwitchEnabled(true)
                .registerUiFragmentClass(UiFragment.class)
                .setScreenOrientation(ScreenOrientation.PORTRAIT)
                .setCameraRotationAngle(270)
                .setTimeout(7.5f)
                .setHoldStillDuration(1.25f)
                .setDetectOcclusion(false)
                .setShowFaceAnimation(false)
                .build();

        FaceCaptureConfiguration received = throughParcel(sent);

        assertCameraFieldsEqual(sent, received);
        assertEquals(Integer.valueOf(270), received.getCameraRotationAngle());
        assertEquals(7.5f, received.getTimeout(), 0f);
        assertEquals(1.25f, received.getHoldStillDuration(), 0f);
        assertEquals(false, received.isDetectOcclusion());
        assertEquals(false, received.isShowFaceAnimation());
    }
}
