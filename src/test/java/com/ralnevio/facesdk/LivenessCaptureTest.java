/*
 * Runs the liveness screen end to end under Robolectric with native graphics: LivenessService runs
 * in-process for the whole class on a local port, and Camera2Fragment is fed drawn face bitmaps.
 * Each test sets callbacks on the shared FaceSDK singleton to collect process statuses and
 * responses, starts the screen from an intent, then pumps the main looper with runUntil until an
 * expected status or the response arrives. It then checks the views shown, the single response's
 * status or error code, the order of statuses, and what the service received. Tests that change
 * singleton state put it back for the tests that follow.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.common.utils.DeviceMetadataUtil;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.service.LivenessService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The liveness screen started as a calling app starts it (LivenessExample), against the liveness
 * service stand-in in this process and the camera stand-in showing drawn faces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivenessCaptureTest {
    private static LivenessService service;
    /**
     * A synchronized list, so that appends from the SDK's notification callback and the reads made
     * by runUntil's checks do not race even if the callback runs on another thread.
     */
    private final List<LivenessProcessStatus> statuses = Collections.synchronizedList(new ArrayList<>());
    private final List<LivenessResponse> responses = new ArrayList<>();
    private LivenessCaptureActivity screen;
    private ActivityController<LivenessCaptureActivity> screenController;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 asks for any free port; the port actually bound is read back through port() in
        // serviceUrl.
        service = LivenessService.start(0);
    }

    @AfterClass
    public static void stopService() throws Exception {
        service.stop();
    }

    @Before
    public void callbacks() {
        // The camera permission is granted before each test; cameraErrorExtras reports a missing
        // permission through an intent extra instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceSDK sdk = FaceSDK.Instance();
        // The singleton outlives each test instance, so its callback is pointed at this instance's
        // list before each test.
        sdk.notificationCallback = notification -> statuses.add(notification.getStatus());
        // Starts each test from a default UI configuration; one test posts a custom background
        // colour on the same singleton.
        sdk.getCustomization().getUiConfigurationLive().setValue(new UiConfiguration.Builder().build());
        // Each test starts from the well-lit face; tests needing darker frames replace it before
        // starting.
        Camera2Fragment.setSourceImages(List.of(faceImage));
    }

    private static String serviceUrl() {
        return "http://127.0.0.1:" + service.port();
    }

    /** A plain scene with an upright oval face in the middle. */
    private static Bitmap face(int background, int skin) {
        // A 240 by 320 image, filled row by row.
        int[] pixels = new int[240 * 320];
        for (int i = 0; i < pixels.length; i++) {
            // For index i the column is i % 240 and the row is i / 240; dividing by 60 and 80
            // makes the ellipse 120 wide and 160 tall around (120, 160). Pixel (180, 160) gives dx
            // = 1, dy = 0, so it is skin; pixel (181, 160) gives dx above 1, so it is background.
            float dx = (i % 240 - 120) / 60f, dy = (i / 240 - 160) / 80f;
            pixels[i] = dx * dx + dy * dy <= 1 ? skin : background;
        }
        return Bitmap.createBitmap(pixels, 240, 320, Bitmap.Config.ARGB_8888);
    }

    private final Bitmap faceImage = face(Color.rgb(90, 90, 90), Color.rgb(200, 170, 150));
    /** Bright enough for the core, too dark for the service's verdict. */
    private final Bitmap dimFaceImage = face(Color.rgb(50, 50, 50), Color.rgb(90, 90, 90));

    private View uiView(int id) {
        // The camera screen's controls sit in the fragment added under the tag "uiTag", so they
        // are looked up in that fragment's view.
        return screen.getSupportFragmentManager().findFragmentByTag("uiTag").requireView().findViewById(id);
    }

    /** Starts the screen as LivenessExample does; the onboarding Start is tapped unless skipped. */
    private LivenessCaptureActivity start(LivenessConfiguration.Builder configuration, String url, boolean tapStart) {
        // The configuration travels as a Parcelable extra and the service address as a string
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessCaptureActivity.class)
                .putExtra("configuration", configuration.build())
                .putExtra("serviceUrl", url);
        return start(intent, tapStart);
    }

    private LivenessCaptureActivity start(Intent intent, boolean tapStart) {
        // the SDK hands over one response per callback it was given
        FaceSDK.Instance().livenessCallback = responses::add;
        // setup() runs create, start and resume, so the onboarding screen is on display when it
        // returns.
        screenController = Robolectric.buildActivity(LivenessCaptureActivity.class, intent).setup();
        screen = screenController.get();
        if (tapStart) {
            screen.findViewById(R.id.startBtn).performClick();
        }
        return screen;
    }

    /** Runs the main looper (camera frames, posted answers) until done, for at most 60 s. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is in wall-clock time, whereas the looper steps below move simulated time.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out, statuses " + statuses, System.currentTimeMillis() < end);
            // Each pass runs 50 ms of main-looper time, delivering camera frames and posted
            // answers.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The short real sleep gives work on other threads, such as the service's replies,
            // time to arrive.
            Thread.sleep(2);
        }
    }

    private void runUntilResponse() throws InterruptedException {
        // Stops at the first response; onlyResponse later fails if another one follows.
        runUntil(() -> !responses.isEmpty());
        // Two more seconds of looper time let the work posted after the callback run before the
        // checks, such as finishing the screen and uploading the video.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private boolean visible(int id) {
        View view = screen.findViewById(id);
        // isShown also needs every ancestor to be visible, so a view inside a hidden layout counts
        // as not visible.
        return view != null && view.isShown();
    }

    private LivenessResponse onlyResponse() {
        // Exactly one response is expected; a second callback fails here.
        assertEquals(1, responses.size());
        return responses.get(0);
    }

    private LivenessErrorCode error() {
        LivenessResponse response = onlyResponse();
        // null when the response carries no exception, as for a pass.
        return response.getException() == null ? null : response.getException().getErrorCode();
    }

    /**
     * Checks that the expected statuses appear as a subsequence: others may come in between, but
     * these must occur in this order. With statuses START, X, PREPARING and expected START,
     * PREPARING, at reaches 2 and passes; with PREPARING, START it stops at 1 and fails.
     */
    private void assertInOrder(LivenessProcessStatus... expected) {
        int at = 0;
        for (LivenessProcessStatus status : statuses) {
            // A repeated status such as TURN_HEAD must appear that many times, since each match
            // advances only one step.
            if (at < expected.length && status == expected[at]) at++;
        }
        assertEquals("statuses " + statuses, expected.length, at);
    }

    @Test
    public void passingCheckShowsSuccessDeliversPassedAndUploadsTheVideo() throws Exception {
        start(new LivenessConfiguration.Builder(), serviceUrl(), true);
        // SUCCESS is reported before the response, while the verified layout is still on screen.
        runUntil(() -> statuses.contains(LivenessProcessStatus.SUCCESS));
        assertTrue(visible(R.id.verifiedLayout));
        runUntilResponse();

        assertEquals(LivenessStatus.PASSED, onlyResponse().getLiveness());
        assertNull(onlyResponse().getException());
        assertTrue(screen.isFinishing());
        assertInOrder(LivenessProcessStatus.START, LivenessProcessStatus.PREPARING, LivenessProcessStatus.NEW_SESSION,
                LivenessProcessStatus.NEXT_STAGE, LivenessProcessStatus.TURN_HEAD, LivenessProcessStatus.SECTOR_CHANGED,
                LivenessProcessStatus.TURN_HEAD, LivenessProcessStatus.PROCESSING, LivenessProcessStatus.SUCCESS);
        // The service must have received a video named after the response's transaction id with
        // "_1.video" appended.
        assertTrue(service.videos().contains(onlyResponse().getTransactionId() + "_1.video"));
    }

    @Test
    public void sdkServiceUrlServesAnIntentWithoutTheExtra() throws Exception {
        // The intent carries no serviceUrl extra, so the SDK-wide address is used; finally clears
        // it again for the tests that follow.
        FaceSDK.Instance().serviceUrl = serviceUrl();
        try {
            start(new Intent(RuntimeEnvironment.getApplication(), LivenessCaptureActivity.class)
                    .putExtra("configuration", new LivenessConfiguration.Builder().build()), true);
            runUntilResponse();
        } finally {
            FaceSDK.Instance().serviceUrl = null;
        }
        assertEquals(LivenessStatus.PASSED, onlyResponse().getLiveness());
    }

    @Test
    public void failedVerdictShowsItsHintsThenRetryPasses() throws Exception {
        Camera2Fragment.setSourceImages(List.of(dimFaceImage));
        start(new LivenessConfiguration.Builder(), serviceUrl(), true);
        // The dim face gets through capture but fails the service's verdict, which reports FAILED
        // with the retry screen.
        runUntil(() -> statuses.contains(LivenessProcessStatus.FAILED));
        // LOW_QUALITY names the environment only
        assertTrue(visible(R.id.resultLayout) && visible(R.id.environmentTextView));
        // With LOW_QUALITY the subject and location hints stay hidden.
        assertTrue(!visible(R.id.subjectTextView) && !visible(R.id.geoTextView));

        // The bright face is fed back before Retry, so the second attempt passes.
        Camera2Fragment.setSourceImages(List.of(faceImage));
        screen.findViewById(R.id.retryBtn).performClick();
        runUntilResponse();
        assertEquals(LivenessStatus.PASSED, onlyResponse().getLiveness());
        assertInOrder(LivenessProcessStatus.FAILED, LivenessProcessStatus.RETRY, LivenessProcessStatus.PREPARING,
                LivenessProcessStatus.NEW_SESSION, LivenessProcessStatus.SUCCESS);
    }

    @Test
    public void lastAllowedAttemptEndsWithItsFailedResponse() throws Exception {
        Camera2Fragment.setSourceImages(List.of(dimFaceImage));
        // With a single attempt, the failed verdict ends the screen with a response instead of
        // offering a retry.
        start(new LivenessConfiguration.Builder().setAttemptsCount(1), serviceUrl(), true);
        runUntilResponse();
        assertEquals(LivenessErrorCode.PROCESSING_FAILED, error());
        // The error code the service returned is kept as the underlying exception of
        // PROCESSING_FAILED.
        assertEquals(LivenessBackendErrorCode.LOW_QUALITY, onlyResponse().getException().getUnderlyingException().getErrorCode());
        // No FAILED status is sent, since no retry screen is shown.
        assertTrue(!statuses.contains(LivenessProcessStatus.FAILED));
    }

    @Test
    public void lightButtonAndCameraSwapDuringCapture() throws Exception {
        start(new LivenessConfiguration.Builder(), serviceUrl(), true);
        View swap = uiView(R.id.swapCameraBtn);
        // The swap button is enabled once the camera is running, which is when the light button
        // acts.
        runUntil(swap::isEnabled);
        // the front camera's light is the screen: the overlay turns light
        int overlay = screen.layoutBinding.faceOverlayLayout.getOverlayColor();
        // the front camera opens with the button showing on, so the first tap asks for off
        uiView(R.id.lightBtn).performClick();
        assertTrue(!screen.isFlashLightOn());
        uiView(R.id.lightBtn).performClick();
        assertTrue(screen.isFlashLightOn());
        assertNotEquals(overlay, screen.layoutBinding.faceOverlayLayout.getOverlayColor());

        // The session id before the swap, to show that the swap started a new session.
        String firstSession = FaceSDK.Instance().currentSession;
        swap.performClick();
        runUntilResponse();
        // The swap ends the first session and starts another, so NEW_SESSION is seen twice.
        assertEquals(2, Collections.frequency(statuses, LivenessProcessStatus.NEW_SESSION));
        // After the swap the camera in use has id "0".
        assertEquals("0", DeviceMetadataUtil.CURRENT_CAMERA);
        assertEquals(LivenessStatus.PASSED, onlyResponse().getLiveness());
        // The response belongs to the session begun after the swap.
        assertNotEquals(firstSession, onlyResponse().getTransactionId());
    }

    @Test
    public void cancelFromOnboardingCameraScreenAndBackPress() throws Exception {
        // Three ways of cancelling, one per pass: way 0 leaves from onboarding, way 1 taps the
        // camera screen's exit button, way 2 presses back; the lists are cleared and a new screen
        // is started each pass.
        for (int way = 0; way < 3; way++) {
            responses.clear();
            statuses.clear();
            start(new LivenessConfiguration.Builder(), serviceUrl(), way != 0);
            if (way == 0) {
                screen.findViewById(R.id.exitBtn).performClick();
            } else {
                // Ways 1 and 2 wait for a running session, so the cancel happens on the camera
                // screen.
                runUntil(() -> statuses.contains(LivenessProcessStatus.NEW_SESSION));
                if (way == 1) {
                    uiView(R.id.exitBtn).performClick();
                } else {
                    screen.getOnBackPressedDispatcher().onBackPressed();
                }
            }
            runUntilResponse();
            assertEquals("way " + way, LivenessErrorCode.CANCELLED, error());
        }
    }

    @Test
    public void timeoutAndPauseEndTheLastAttempt() throws Exception {
        // Frames this dark give LOW_BRIGHTNESS and never complete an attempt.
        Camera2Fragment.setSourceImages(List.of(face(Color.rgb(20, 20, 20), Color.rgb(30, 30, 30))));
        start(new LivenessConfiguration.Builder().setAttemptsCount(1), serviceUrl(), true);
        runUntil(() -> statuses.contains(LivenessProcessStatus.LOW_BRIGHTNESS));
        // The system clock jumps 31 s in one step, so the next looper pass finds the attempt's
        // time used up and, with one attempt, ends with PROCESSING_TIMEOUT.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        runUntilResponse();
        assertEquals(LivenessErrorCode.PROCESSING_TIMEOUT, error());

        responses.clear();
        statuses.clear();
        start(new LivenessConfiguration.Builder().setAttemptsCount(1), serviceUrl(), true);
        runUntil(() -> statuses.contains(LivenessProcessStatus.LOW_BRIGHTNESS));
        // Pausing the screen during the only attempt ends it with APPLICATION_INACTIVE.
        screenController.pause();
        runUntilResponse();
        assertEquals(LivenessErrorCode.APPLICATION_INACTIVE, error());
    }

    @Test
    public void cameraErrorExtras() throws Exception {
        // Each extra is set to false in turn and must give the error code at the same index.
        String[] extras = {"PermissionGranted", "AnyCameraAvailable"};
        LivenessErrorCode[] codes = {LivenessErrorCode.CAMERA_NO_PERMISSION, LivenessErrorCode.CAMERA_NOT_AVAILABLE};
        for (int i = 0; i < 2; i++) {
            responses.clear();
            // finished in onCreate, so Android goes on to onDestroy without resuming it
            FaceSDK.Instance().livenessCallback = responses::add;
            screen = Robolectric.buildActivity(LivenessCaptureActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    LivenessCaptureActivity.class).putExtra(extras[i], false)).create().get();
            assertEquals(codes[i], error());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void unreachableServiceFailsTheSessionStart() throws Exception {
        int port;
        // The socket takes a free port and closes it, so nothing listens there and the session
        // start fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start(new LivenessConfiguration.Builder(), "http://127.0.0.1:" + port, true);
        runUntilResponse();
        assertEquals(LivenessErrorCode.SESSION_START_FAILED, error());
    }

    @Test
    public void postedUiConfigurationIsSeenOnTheOnboardingScreen() throws Exception {
        // Start is not tapped, so the screen stays on onboarding while the UI configuration
        // changes.
        start(new LivenessConfiguration.Builder(), serviceUrl(), false);
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().setValue(new UiConfiguration.Builder()
                .setColor(CustomizationColor.ONBOARDING_SCREEN_BACKGROUND, 0xFF123456L).build());
        // Idling runs any work the new value queued before the background is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF123456, ((ColorDrawable) screen.findViewById(R.id.livenessStartScrollLayout).getBackground()).getColor());
    }

    @Test
    public void customizationLayerIsDrawnAndItsCloseButtonCancels() throws Exception {
        start(new LivenessConfiguration.Builder(), serviceUrl(), true);
        runUntil(() -> statuses.contains(LivenessProcessStatus.NEW_SESSION));
        // The layer holds one front button labelled Leave whose action is close.
        FaceSDK.Instance().getCustomization().getUiCustomizationLayer().setValue(new org.json.JSONObject(
                "{\"objects\":[{\"layer\":\"front\",\"type\":\"button\",\"text\":\"Leave\",\"action\":\"close\"}]}"));
        ShadowLooper.idleMainLooper();
        // The button is the layer's first child view.
        TextView button = (TextView) screen.layoutBinding.uiCustomizationLayout.getChildAt(0);
        assertEquals("Leave", button.getText().toString());
        button.performClick();
        runUntilResponse();
        assertEquals(LivenessErrorCode.CANCELLED, error());
        // The layer is cleared so later tests on the shared singleton do not draw it.
        FaceSDK.Instance().getCustomization().getUiCustomizationLayer().setValue(null);
    }

    @Test
    public void skipStepsLeaveOutOnboardingAndSuccess() throws Exception {
        // Onboarding is skipped, so Start is not tapped; the screen goes straight to capture.
        start(new LivenessConfiguration.Builder().setSkipStep(LivenessSkipStep.ONBOARDING_STEP, LivenessSkipStep.SUCCESS_STEP),
                serviceUrl(), false);
        // START is still reported although the start layout is never shown.
        assertTrue(statuses.contains(LivenessProcessStatus.START));
        assertTrue(!visible(R.id.startLayout));
        runUntilResponse();
        assertEquals(LivenessStatus.PASSED, onlyResponse().getLiveness());
        // With the success step skipped, no SUCCESS status is sent, yet the response still says
        // PASSED.
        assertTrue(!statuses.contains(LivenessProcessStatus.SUCCESS));
    }

    @Test
    public void darkFrameGivesTheLowBrightnessHint() throws Exception {
        Camera2Fragment.setSourceImages(List.of(face(Color.rgb(20, 20, 20), Color.rgb(30, 30, 30))));
        start(new LivenessConfiguration.Builder(), serviceUrl(), true);
        runUntil(() -> statuses.contains(LivenessProcessStatus.LOW_BRIGHTNESS));
        // Idling lets the hint text be set after the status is sent.
        ShadowLooper.idleMainLooper();
        TextView hint = (TextView) uiView(R.id.notificationTv);
        assertEquals(screen.getString(R.string.hint_addIllumination), hint.getText().toString());
        // The default configuration does not use the back camera as front, so the light lamp may
        // show.
        assertTrue(visible(R.id.illuminationView));
    }
}
