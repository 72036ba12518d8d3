package com.ralnevio.facesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.model.results.LivenessResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What a calling app does to run a liveness check, in Robolectric as the Android host: sets the
 * SDK's callbacks, starts LivenessCaptureActivity with a LivenessConfiguration and the service's
 * address, and the user taps Start in front of a camera that sees the given images. Prints each
 * notification status and the final response. Not part of the test run:
 * {@code mvn -B test -Dtest=LivenessExample -Dsurefire.failIfNoSpecifiedTests=false
 * -Dimages=a.jpg,b.jpg -DserviceUrl=http://127.0.0.1:PORT}
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessExample {
    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // the user allowed the camera; the camera stand-in shows these images
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("camera.images", System.getProperty("images", ""));

        LivenessResponse[] result = new LivenessResponse[1];
        FaceSDK.Instance().notificationCallback = notification ->
                System.out.println("status: " + notification.getStatus());
        FaceSDK.Instance().livenessCallback = response -> result[0] = response;

        Intent intent = new Intent(app, LivenessCaptureActivity.class)
                .putExtra("configuration", new LivenessConfiguration.Builder().setAttemptsCount(1).build())
                .putExtra("serviceUrl", System.getProperty("serviceUrl"));
        LivenessCaptureActivity screen = Robolectric.buildActivity(LivenessCaptureActivity.class, intent).setup().get();
        screen.findViewById(R.id.startBtn).performClick();

        long end = System.currentTimeMillis() + 120_000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        LivenessResponse response = result[0];
        System.out.println(response == null ? "no response within 2 minutes"
                : "response: liveness " + response.getLiveness() + ", transaction " + response.getTransactionId()
                + ", error " + (response.getException() == null ? "none" : response.getException().getErrorCode()
                + (response.getException().getUnderlyingException() == null ? ""
                : " (" + response.getException().getUnderlyingException().getErrorCode() + ")")));
    }
}
