/*
 * Tests LivenessApiClient's startSession and checkLiveness, first against a port with nothing
 * listening and then against a real LivenessService. Both calls answer asynchronously: the test
 * sets a callback on the client, makes the call, and polls the main looper until the callback
 * fills an AtomicReference or about ten seconds pass. The session's transactionId and tag are
 * copied into the FaceDetectionResult so that the check refers to that session. The image is a
 * uniform grey JPEG: grey 128 passes and grey 20 fails as low quality.
 */
package com.ralnevio.facesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.service.LivenessService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LivenessApiClientTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unreachableServiceGivesSessionErrorAndApiCallFailed() throws Exception {
        int port;
        // Binding to port 0 gets a free port from the OS; closing the socket at once leaves that
        // port with nothing listening, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        LivenessApiClient client = new LivenessApiClient("http://127.0.0.1:" + port);
        LivenessSession session = startSession(client);
        // The failure arrives as session.error through the callback, not as a thrown exception.
        assertEquals(LivenessErrorCode.SESSION_START_FAILED, session.error.getErrorCode());

        FaceDetectionResult result = new FaceDetectionResult();
        result.transactionId = "t-1";
        result.base64Image = jpeg(128);
        LivenessResponse response = check(client, result);
        assertEquals(LivenessErrorCode.API_CALL_FAILED, response.getException().getErrorCode());
        assertEquals("t-1", response.getTransactionId());
    }

    @Test
    public void verdictIsPassedOrCarriesTheBackendErrorCode() throws Exception {
        // Port 0 lets the service choose a free port, which is read back through port(); the
        // finally block stops the service even when an assertion fails.
        LivenessService service = LivenessService.start(0);
        try {
            LivenessApiClient client = new LivenessApiClient("http://127.0.0.1:" + service.port());
            LivenessSession session = startSession(client);
            assertNull(session.error);
            FaceDetectionResult result = new FaceDetectionResult();
            result.transactionId = session.transactionId;
            result.tag = session.tag;

            result.base64Image = jpeg(128);
            LivenessResponse passed = check(client, result);
            assertEquals(LivenessStatus.PASSED, passed.getLiveness());
            assertNull(passed.getException());
            assertEquals(session.transactionId, passed.getTransactionId());

            // The dark image fails. Its backend code is reached through getUnderlyingException,
            // nested inside the SDK's own error.
            result.base64Image = jpeg(20);
            LivenessResponse failed = check(client, result);
            assertEquals(LivenessBackendErrorCode.LOW_QUALITY,
                    failed.getException().getUnderlyingException().getErrorCode());
        } finally {
            service.stop();
        }
    }

    /**
     * Replaces the client's session callback on each call, so only this session's answer lands in
     * the reference.
     */
    private LivenessSession startSession(LivenessApiClient client) throws InterruptedException {
        AtomicReference<LivenessSession> answer = new AtomicReference<>();
        client.sessionCallback = answer::set;
        client.startSession(context, new LivenessRequest(null, "tenant", "env", 128, 80,
                new LivenessConfiguration.Builder().build()));
        return await(answer);
    }

    /**
     * If no answer arrives in time, await returns null and reading .response then throws a
     * NullPointerException.
     */
    private LivenessResponse check(LivenessApiClient client, FaceDetectionResult result) throws InterruptedException {
        AtomicReference<LivenessApiResult> answer = new AtomicReference<>();
        client.resultCallback = answer::set;
        client.checkLiveness(context, result);
        return await(answer).response;
    }

    /** Polls the main looper, where the client delivers its answers. */
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        // Up to 500 rounds of 20 ms sleeps give roughly ten seconds; on timeout the method returns
        // null.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(20);
            // Runs the tasks queued on the main looper. Without it, callbacks posted to the main
            // thread would never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    /**
     * Builds a 64 by 48 solid grey JPEG with java.awt and ImageIO, and returns it as standard
     * Base64 with no line breaks.
     */
    private static String jpeg(int grey) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(grey, grey, grey));
        graphics.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
