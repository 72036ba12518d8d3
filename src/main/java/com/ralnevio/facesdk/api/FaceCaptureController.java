package com.ralnevio.facesdk.api;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.facesdk.FaceSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Hands the screen's frames to the face-processing core on the TaskExecutor and reports the
 * core's answers to the DetectionCoordinator on the main thread.
 */
public class FaceCaptureController {
    public final ControllerState state = new ControllerState();
    public final VideoUpload videoUpload = new VideoUpload();
    /** The liveness session of the current attempt; null between attempts. */
    public volatile LivenessSession session;
    /** The stage of the last answer, and how many stage changes this attempt has had. */
    public ProcessingStage stage = ProcessingStage.eFL_ProcessingStage_Normal;
    public int stageCounter;

    private final TaskExecutor executor;
    private final DetectionCoordinator coordinator;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int targetSector = -1;

    /**
     * With synchronous upload the session is completed once its video is here: detection
     * finishing sets {@code waiting}, {@link #setVideoData} ends it.
     */
    public static class VideoUpload {
        public volatile boolean waiting;
        public byte[] data;
    }

    /**
     * @param scenario the screen's scenario; the core has it from the session start
     */
    public FaceCaptureController(TaskExecutor executor, int scenario, DetectionCoordinator coordinator) {
        this.executor = executor;
        this.coordinator = coordinator;
    }

    /**
     * Called for each camera frame; the core sees it on the executor unless processing stopped.
     */
    public void processFrame(ByteBuffer frame, String metadata) {
        executor.execute(() -> {
            if (state.stopped) {
                return;
            }
            SessionResponse response = ApiClient.getInstance().process(frame, ApiClient.PROCESS_FRAME, null, metadata);
            if (response.code == ResponseCodes.NO_SESSION) {
                // a frame that was queued before its session ended
                return;
            }
            if (ResponseCodes.toStatus(response.code) != 1 || response.body == null) {
                FaceSDK.Instance().LOG.e("Frame processing failed: " + response);
                mainHandler.post(() -> {
                    if (!state.stopped) {
                        state.stopped = true;
                        coordinator.onFrameProcessingFailed();
                    }
                });
                return;
            }
            frame.rewind();
            byte[] nv21 = new byte[frame.remaining()];
            frame.get(nv21);
            FrameBuffer.lastFrame = nv21;
            mainHandler.post(() -> onCoreAnswer(response.body));
        });
    }

    private void onCoreAnswer(String body) {
        if (state.stopped) {
            return;
        }
        try {
            JSONObject answer = new JSONObject(body);
            if (answer.getBoolean("timeout")) {
                state.stopped = true;
                coordinator.onProcessingTimeout();
                return;
            }
            if (answer.has("coreValue")) {
                coordinator.onCoreValueChanged(answer.getInt("coreValue"));
            }
            ProcessingStage answerStage = answer.getInt("stage") == 1
                    ? ProcessingStage.eFL_ProcessingStage_Near : ProcessingStage.eFL_ProcessingStage_Normal;
            int answerTarget = answer.getInt("targetSector");
            if (answerStage != stage) {
                stage = answerStage;
                stageCounter++;
                targetSector = answerTarget;
                coordinator.onStageChanged(answerTarget);
            } else if (stage == ProcessingStage.eFL_ProcessingStage_Near && answerTarget != targetSector) {
                targetSector = answerTarget;
                coordinator.onTargetSectorChanged(answerTarget);
            }
            JSONArray rect = answer.optJSONArray("faceRect");
            RectF faceRect = rect == null ? null : new RectF((float) rect.getDouble(0), (float) rect.getDouble(1),
                    (float) rect.getDouble(2), (float) rect.getDouble(3));
            coordinator.onFaceMessage(FaceMessage.values()[answer.getInt("message")],
                    (float) answer.getDouble("progress"), answer.getInt("sector"), faceRect, stage);
            if (answer.getBoolean("finished") && !state.stopped) {
                videoUpload.waiting = true;
                coordinator.onFaceDetectionFinished();
            }
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
    }

    /**
     * Frames stop reaching the core until the next attempt clears {@code state.stopped}.
     */
    public void stopProcessing() {
        state.stopped = true;
    }

    /**
     * Stops processing and drops the core's session.
     */
    public void abort() {
        state.stopped = true;
        videoUpload.waiting = false;
        executor.execute(() -> ApiClient.getInstance().process(null, ApiClient.ABORT, null, null));
    }

    /**
     * Detection goes on from the current stage, with the core's timeout started afresh; no
     * finished session waits for its video any more.
     */
    public void restartDetection() {
        videoUpload.waiting = false;
        executor.execute(() -> ApiClient.getInstance().process(null, ApiClient.RESTART, null, null));
    }

    /**
     * The video of a synchronous upload: completes the session that waits for it.
     */
    public void setVideoData(byte[] videoData) {
        if (videoUpload.waiting) {
            videoUpload.waiting = false;
            videoUpload.data = videoData;
            completeSession(session);
        }
    }

    /**
     * Makes the session's FaceDetectionResult on the executor, the last processed frame upright as
     * a base64 JPEG, and hands it to the coordinator on the main thread.
     */
    public void completeSession(LivenessSession livenessSession) {
        executor.execute(() -> {
            FaceDetectionResult result = new FaceDetectionResult();
            result.video = videoUpload.data;
            videoUpload.data = null;
            SessionResponse response = ApiClient.getInstance().process(null, ApiClient.COMPLETE_SESSION, null, null);
            byte[] frame = FrameBuffer.lastFrame;
            if (frame != null && ResponseCodes.toStatus(response.code) == 1) {
                try {
                    JSONObject info = new JSONObject(response.body);
                    Bitmap bitmap = CameraUtil.nv21toBitmap(frame, info.getInt("frameWidth"), info.getInt("frameHeight"));
                    Matrix matrix = new Matrix();
                    matrix.postRotate(info.getInt("rotationAngle"));
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                    result.base64Image = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
                } catch (JSONException e) {
                    FaceSDK.Instance().LOG.e(e);
                }
            }
            mainHandler.post(() -> coordinator.onFaceDetectionComplete(result, livenessSession));
        });
    }
}
