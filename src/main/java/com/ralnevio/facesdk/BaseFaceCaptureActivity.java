/*
 * Runs one face liveness capture screen: it builds the layout, picks a camera and screen
 * orientation, adds the camera and UI fragments, and turns detector messages into on-screen hints,
 * overlay animations and status events. onCreate wires the bindings, the FaceCaptureController and
 * the VideoUploader. startNewSession reads device and camera parameters on the main thread, then
 * requestSessionStart sends the start-session request on the shared TaskExecutor. Its result is
 * posted back through mainHandler, where applySessionResult sizes the ovals, shifts the layout,
 * optionally starts video encoding and finally reports to the ProcessingCallback. onFrame feeds
 * every resized preview frame to the video encoder and, while skipFirstFrames is false and the
 * controller is running, a copy of it to the controller. The completion, stop, close and back
 * paths reset capture state and close the encoder, and finishWithResult hands the response to the
 * SDK callback and clears the SDK's session state.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewbinding.ViewBindings;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.common.RegCameraFragment;
import com.ralnevio.common.VideoRecordingActivity;
import com.ralnevio.common.customization.CustomUiUtil;
import com.ralnevio.common.enums.RegCameraType;
import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.DeviceMetadataUtil;
import com.ralnevio.common.utils.orientation.OrientationLockChecker;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.facesdk.api.FaceCaptureLayoutBinding;
import com.ralnevio.facesdk.api.SessionParams;
import com.ralnevio.facesdk.api.StartLayoutBinding;
import com.ralnevio.facesdk.api.OvalArea;
import com.ralnevio.facesdk.api.VideoRequest;
import com.ralnevio.facesdk.api.SessionResult;
import com.ralnevio.facesdk.api.VideoUploader;
import com.ralnevio.facesdk.api.ProcessingCallback;
import com.ralnevio.facesdk.api.ScenarioMapper;
import com.ralnevio.facesdk.api.FaceMessage;
import com.ralnevio.facesdk.api.LivenessSession;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.api.ResponseCodes;
import com.ralnevio.facesdk.api.ControllerState;
import com.ralnevio.facesdk.api.FaceCaptureListener;
import com.ralnevio.facesdk.api.DetectionCoordinator;
import com.ralnevio.facesdk.api.ApiClient;
import com.ralnevio.facesdk.api.FaceSdkHolder;
import com.ralnevio.facesdk.api.NetworkChecker;
import com.ralnevio.facesdk.api.FaceCaptureController;
import com.ralnevio.facesdk.api.SessionResponse;
import com.ralnevio.facesdk.api.ResponseParser;
import com.ralnevio.facesdk.api.TaskExecutor;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;
import com.ralnevio.facesdk.callback.ICameraSwitchCallback;
import com.ralnevio.facesdk.configuration.CameraConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.ScreenOrientation;
import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.fragment.FaceDefaultUiFragment;
import com.ralnevio.facesdk.fragment.FaceUiFragment;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;
import com.ralnevio.facesdk.view.FaceAreaView;
import com.ralnevio.facesdk.view.IlluminationView;
import com.ralnevio.facesdk.view.animation.AnimationSurfaceView;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFaceCaptureActivity extends VideoRecordingActivity implements
        CameraCallbacks, FaceUiFragment.FaceUiListener, FaceCaptureListener {

    /**
     * Comes from the launching intent, or from createDefaultConfiguration when absent; most later
     * methods read it without a null check, so onCreate must have set it first.
     */
    protected CameraConfiguration cameraConfiguration;

    /**
     * Window brightness captured in onResume and written back in onPause and setTorch, so
     * screen-light mode can change brightness and still restore the user's level.
     */
    protected float originalBrightness;
    /**
     * Set by every finishing path; onResume checks it so an activity that was already finished
     * finishes again instead of resuming capture.
     */
    protected boolean finished;
    /**
     * Passed to each encoding run and then to the upload; this class only reads it.
     */
    protected int videoIndex = 1;
    /**
     * Counts preview frames dropped while skipFirstFrames is set; reset to 0 once frames are
     * forwarded to the controller.
     */
    protected int previewFrameCount = 0;
    /**
     * While true, onFrame still feeds the encoder but never the controller; this class only ever
     * sets it to true (at start, on camera swap and in resetCaptureState).
     */
    protected boolean skipFirstFrames = true;
    /**
     * Previous detector message; onFaceMessage compares against it so status events and hint
     * changes fire only when the message changes. Null means the next message always counts as a
     * change.
     */
    protected FaceMessage lastMessage;
    /**
     * Sector shown for FollowTheArrow messages; this class only reads it.
     */
    protected int turnHeadSector;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected FaceCaptureLayoutBinding layoutBinding;
    /**
     * Found by tag after recreation or created in onCreate; used for status text and button state.
     */
    FaceUiFragment uiFragment;
    /**
     * True while the overlay runs a face-rect animation; onFaceMessage then only updates progress
     * and sector, leaving the text and hints as they are.
     */
    boolean sectorAnimating;
    /**
     * Screen-light state used when the hardware torch is not used (front camera or no torch).
     */
    protected boolean flashOn;
    protected int cameraId = 0;
    protected int cameraCount;

    /**
     * True when the screen may rotate freely; onDetectionCompleted then locks the current
     * orientation.
     */
    protected boolean forcedOrientation = false;

    protected FaceCaptureController controller;
    /**
     * Shared across activities through FaceSdkHolder so session requests run on the same executor.
     */
    protected final TaskExecutor executor;
    /**
     * Rotation in degrees at creation; onFrame compares it with the current rotation to catch
     * 180-degree flips.
     */
    private int lastRotation;
    private VideoUploader uploader;
    private Vibrator vibrator;

    private final UiEventListener uiEventListener;
    /**
     * Encoded video files that were held back instead of uploaded, keyed by video key.
     */
    protected HashMap<String, String> pendingVideos;
    /**
     * Pushes UI configuration changes into the overlay view; it is registered in onCameraOpened
     * and removed in removeUiObservers.
     */
    private final Observer<UiConfiguration> uiConfigObserver;

    public BaseFaceCaptureActivity() {
        super();
        // Lazily creates the process-wide executor the first time any capture activity is
        // constructed.
        if (FaceSdkHolder.taskExecutor == null) {
            FaceSdkHolder.taskExecutor = new TaskExecutor();
        }
        this.executor = FaceSdkHolder.taskExecutor;

        this.uiEventListener = new UiEventListener(this);
        // Reads layoutBinding when it runs rather than when it is created, so it only works after
        // onCreate has built the binding.
        this.uiConfigObserver = (UiConfiguration configuration) -> {
            layoutBinding.faceOverlayLayout.applyUiConfiguration(configuration);
        };
    }

    /**
     * Maps the display's Surface rotation constant to degrees; an unknown value or any exception
     * while reading the display yields 0.
     */
    private int currentRotationDegrees()
    {
        int degrees = 0;
        try {
            // Get the screen rotation angle in degrees
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
        } catch (Exception ex) {
        }

        return degrees;
    }

    /**
     * Subscribes to the SDK's UI customization JSON for this activity's lifecycle; when the SDK
     * exposes no such LiveData, no custom views are ever added.
     */
    private void observeUiCustomization() {
        MutableLiveData<JSONObject> uiCustomizationLayer =
                FaceSDK.Instance().getCustomization().getUiCustomizationLayer();
        if (uiCustomizationLayer != null) {
            uiCustomizationLayer.observe(this,this::applyUiCustomization);
        }
    }

    /**
     * Starts the current encoder and, on completion, hands the output file to onVideoEncoded with
     * forceUpload false, so it may be queued rather than uploaded.
     */
    private void startVideoEncoding() {
        FaceSDK.Instance().LOG.d("Start encoding video");

        // Index, key and encoder are captured now so the completion callback uses the values from
        // the start of this run, even if the fields change or the encoder is cleared in onDestroy.
        int videoIndexLocal = this.videoIndex;
        String videoKeyLocal = getVideoKey();
        VideoEncoder encoder = this.videoEncoder;
        encoder.startEncode((status, outputFile) -> {
            this.onVideoEncoded(encoder, outputFile, videoIndexLocal, videoKeyLocal, false);
        });
    }

    /**
     * Clearing lastMessage makes the first message of the new session count as a change, so its
     * status event fires again.
     */
    protected void startNewSession(ProcessingCallback callback) {
        lastMessage = null;
        onProcessStatus(LivenessProcessStatus.NEW_SESSION);

        FaceSDK.Instance().LOG.d("Called start new session");

        // Parameters are read on the calling thread because they query the camera fragment and the
        // window; only the network work moves to the executor.
        SessionParams params = buildSessionParams();

        executor.execute(() ->
                requestSessionStart(params, callback)
        );
    }

    /**
     * Stops frame processing first, then closes the encoder, so no more frames are taken for the
     * detector while encoding ends.
     */
    @Override
    public void onDetectionStopped() {
        resetCaptureState();
        completeVideoEncoder();
    }

    /**
     * Final so that every ordinary finish marks the activity as finished for onResume.
     */
    @Override
    public final void finish() {
        super.finish();
        finished = true;
    }

    @Override
    final protected String getLocale() {
        return FaceSDK.Instance().getLocale();
    }

    /**
     * True when either the screen-light flag or the camera fragment's torch is on.
     */
    @Override
    public boolean isFlashLightOn() {
        return flashOn || this.cameraFragment.isFlashLightOn();
    }


    /**
     * Collects frame size, camera rotation, device metadata and subclass tuning values for
     * requestSessionStart.
     */
    protected SessionParams buildSessionParams() {
        SessionParams params = new SessionParams();
        params.frameWidth = cameraFragment.getFrameWidth();
        params.frameHeight = cameraFragment.getFrameHeight();
        // A configured rotation angle overrides the computed one.
        Integer angle = cameraConfiguration.getCameraRotationAngle();
        if (angle != null) {
            params.cameraRotation = angle;
        } else {
            // Front camera adds the display rotation, back camera subtracts it; the +360 keeps the
            // result non-negative. Example: back sensor 90 at display 270 gives (90-270+360)%360 =
            // 180; front sensor 270 at display 90 gives (270+90)%360 = 0.
            if (this.cameraFragment.getCameraType() == RegCameraType.FRONT)
                params.cameraRotation = (this.cameraFragment.getCameraOrientation() + currentRotationDegrees()) % 360;
            else
                params.cameraRotation = (this.cameraFragment.getCameraOrientation() - currentRotationDegrees() + 360) % 360;

        }
        params.displayBrightness = DeviceMetadataUtil.getDisplayBrightness(this);
        params.batteryPercentage = DeviceMetadataUtil.getBatteryPercentage(this);
        params.horizontalViewAngle = cameraFragment.getHorizontalViewAngle();
        params.focalLength = cameraFragment.getFocalLength();
        params.normalTimeout = getNormalTimeout();
        params.minBrightness = getMinBrightness();
        params.minHoldStillFraction = getMinHoldStillFraction();
        params.messageQueueSize = getMessageQueueSize();
        params.holdStillTimeout = getHoldStillTimeout();
        params.metadataAllowed = isMetadataAllowed();
        return params;
    }

    /**
     * Back press ends capture without notifying the capture callback: it finishes directly, resets
     * the SDK attempt counter and in-progress flag, and stops the controller.
     */
    @Override
    protected void onBackPressedAction() {
        // Calls the parent finish directly, so finished is set by hand right after.
        super.finish();

        finished = true;
        FaceSDK.Instance().attemptCount = 0;
        FaceSDK.Instance().captureInProgress = false;


        if(controller != null) {
            controller.state.stopped = true;
        }

        // Uses the same video status value as onCloseClicked, set before the encoder is completed.
        videoStatus = 1;

        completeVideoEncoder();
    }

    /**
     * Runs when the camera fragment reports open; it sets light, close and swap button visibility
     * from the camera type and the configuration, and starts observing UI configuration.
     */
    @Override
    public void onCameraOpened(boolean hasPermission) {

        // Without permission the capture result is reported as an error and detection is stopped,
        // but the method carries on with the button setup below.
        if (!hasPermission) {
            finishWithResult(new com.ralnevio.facesdk.model.results.FaceCaptureResponseBuilder()
                    .setException(new FaceCaptureException(FaceCaptureErrorCode.CAMERA_NO_PERMISSION))
                    .build());
            FaceSDK.Instance().LOG.e("Cannot successfully open camera");

            controller.state.stopped = true;
            uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(this,
                    localizationCallback, R.string.noCameraPermission_title_unavailable));
        }
        // Keeps the id the fragment actually opened, which onCameraSwapClicked steps from, and
        // exposes it to device metadata.
        cameraId = cameraFragment.getCamId();
        DeviceMetadataUtil.CURRENT_CAMERA = String.valueOf(cameraFragment.getCamId());

        // A back camera with no torch has no light option at all, so the button is removed from
        // layout.
        if (cameraFragment.getCameraType() == RegCameraType.BACK && !cameraFragment.checkIfTorchAvailable()) {
            uiFragment.setLightVisibility(View.GONE);
        }
        else {
            // The front camera starts in screen-light mode.
            if (cameraFragment.getCameraType() == RegCameraType.FRONT) {
                uiFragment.onLightButtonClicked(true);
                if (isFrontFlashDisabled()) {
                    uiFragment.setLightVisibility(View.INVISIBLE);
                }
            }
            else {
                uiFragment.onLightButtonClicked(false);
            }
            uiFragment.setLightVisibility(cameraConfiguration.isTorchButtonEnabled() ? View.VISIBLE : View.INVISIBLE);
        }

        uiFragment.setCloseButtonVisibility(cameraConfiguration.isCloseButtonEnabled() ? View.VISIBLE :  View.INVISIBLE);
        uiFragment.setCameraSwapButtonVisibility(cameraConfiguration.isCameraSwitchEnabled()?View.VISIBLE :  View.INVISIBLE);

        // Registered here, after layoutBinding exists, with this activity as lifecycle owner.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this,
                uiConfigObserver);
    }

    protected abstract boolean isFrontFlashDisabled();

    /**
     * Swaps to the previous camera id, wrapping around; the swap button stays disabled until
     * applySessionResult enables it again.
     */
    @Override
    public void onCameraSwapClicked() {
        FaceSDK.Instance().LOG.d("Click on swap button in parent activity");
        uiFragment.setCameraSwapButtonEnable(false);
        // Turns the light off before switching so neither the torch nor the screen light carries
        // over to the new camera.
        uiFragment.onLightButtonClicked(false);
        setTorch(false);
        // Example with cameraCount 2: id 1 becomes 0, and id 0 becomes -1 and wraps to 1.
        --cameraId;
        if (cameraId < 0) {
            cameraId = cameraCount - 1;
        }
        // Frames from the new camera are held back from the detector.
        skipFirstFrames = true;
        cameraFragment.switchCamera(cameraId);

        FaceSDK sdk = FaceSDK.Instance();
        int switchedCameraId = cameraId;
        sdk.LOG.d("Notify client with change camera id=" + switchedCameraId);
        // A client-registered switch callback takes priority over the SDK default; if neither is
        // set, no one is notified.
        ICameraSwitchCallback switchCallback = sdk.cameraSwitchCallback;
        if (switchCallback == null) {
            switchCallback = sdk.defaultCameraSwitchCallback;
        }
        if (switchCallback == null) {
            return;
        }
        switchCallback.onCameraSwitched(switchedCameraId);
    }

    /**
     * Close stops detection and completes the encoder but does not finish the activity here.
     */
    @Override
    public void onCloseClicked() {
        FaceSDK.Instance().LOG.d("Called click on close button in parent activity");

        videoStatus = 1;

        if(controller != null) {
            controller.state.stopped = true;
        }

        completeVideoEncoder();
    }

    // Finds a required child view or fails the same way a generated view binding does
    private static <T extends View> T requireChildView(View parent, int id) {
        // Throws NullPointerException with the resource name when the view is missing, so a layout
        // without one of these ids fails at once in onCreate.
        T view = ViewBindings.findChildViewById(parent, id);
        if (view == null) {
            String resourceName = parent.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FaceSDK.Instance().LOG.d("onCreate in parent activity");

        super.onCreate(savedInstanceState);

        // Every view below is required; some are only checked for presence and not kept in the
        // binding.
        View rootView = getLayoutInflater().inflate(R.layout.facesdk_activity_face_capture, null, false);
        AnimationSurfaceView animationSurface = requireChildView(rootView, R.id.animationSurface);
        ConstraintLayout cameraConstraintLayout = requireChildView(rootView, R.id.cameraConstraintLayout);
        FrameLayout cameraFrameLayout = requireChildView(rootView, R.id.cameraFrameLayout);
        ConstraintLayout cameraLayout = (ConstraintLayout) rootView;
        ImageView copyrightLayout = requireChildView(rootView, R.id.copyrightLayout);
        requireChildView(rootView, R.id.debugInfoTxt);
        FaceAreaView faceOverlayLayout = requireChildView(rootView, R.id.faceOverlayLayout);
        IlluminationView illuminationView = requireChildView(rootView, R.id.illuminationView);
        View startLayout = requireChildView(rootView, R.id.startLayout);

        ImageView accessoriesImageView = requireChildView(startLayout, R.id.accessoriesImageView);
        TextView accessoriesTextView = requireChildView(startLayout, R.id.accessoriesTextView);
        ImageView cameraLevelImageView = requireChildView(startLayout, R.id.cameraLevelImageView);
        TextView cameraLevelTextView = requireChildView(startLayout, R.id.cameraLevelTextView);
        requireChildView(startLayout, R.id.endGuideline);
        ImageButton exitBtn = requireChildView(startLayout, R.id.exitBtn);
        requireChildView(startLayout, R.id.firstLineLayout);
        TextView getReadyTextView = requireChildView(startLayout, R.id.getReadyTextView);
        TextView headerTextView = requireChildView(startLayout, R.id.headerTextView);
        ImageView illuminationImageView = requireChildView(startLayout, R.id.illuminationImageView);
        TextView illuminationTextView = requireChildView(startLayout, R.id.illuminationTextView);
        ScrollView livenessStartScrollLayout = requireChildView(startLayout, R.id.livenessStartScrollLayout);
        requireChildView(startLayout, R.id.mainLayout);
        requireChildView(startLayout, R.id.secondLineLayout);
        Button startBtn = requireChildView(startLayout, R.id.startBtn);
        requireChildView(startLayout, R.id.startGuideline);
        requireChildView(startLayout, R.id.thirdLineLayout);
        StartLayoutBinding startLayoutBinding = new StartLayoutBinding((ConstraintLayout) startLayout,
                accessoriesImageView, accessoriesTextView, cameraLevelImageView, cameraLevelTextView, exitBtn,
                getReadyTextView, headerTextView, illuminationImageView, illuminationTextView,
                livenessStartScrollLayout, startBtn);

        FrameLayout uiCustomLayout = requireChildView(rootView, R.id.uiCustomLayout);
        ConstraintLayout uiCustomizationBackLayout = requireChildView(rootView, R.id.uiCustomizationBackLayout);
        ConstraintLayout uiCustomizationLayout = requireChildView(rootView, R.id.uiCustomizationLayout);
        FrameLayout uiFrameLayout = requireChildView(rootView, R.id.uiFrameLayout);

        layoutBinding = new FaceCaptureLayoutBinding(cameraLayout, animationSurface, cameraConstraintLayout,
                cameraFrameLayout, cameraLayout, copyrightLayout, faceOverlayLayout, illuminationView, startLayoutBinding,
                uiCustomLayout, uiCustomizationBackLayout, uiCustomizationLayout, uiFrameLayout);
        setContentView(cameraLayout);

        // Reads the intent extras; when a permission or availability flag is absent it counts as
        // true, and either failure hands control to onCameraError and skips the rest of the setup.
        Intent intent = getIntent();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (intent != null) {
            cameraConfiguration = intent.getParcelableExtra("configuration");

            if (!intent.getBooleanExtra("PermissionGranted", true)) {
                onCameraError(CameraErrorCode.CAMERA_NO_PERMISSION);
                return;
            } else if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
                onCameraError(CameraErrorCode.CAMERA_NOT_AVAILABLE);
                return;
            }
        }

        if (cameraConfiguration == null) {
            cameraConfiguration = createDefaultConfiguration();
        }

        // FLAG_SECURE keeps the window out of screenshots and screen recording.
        if (cameraConfiguration.doPreventScreenRecording()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        cameraId = cameraConfiguration.getCameraId();

        if (!cameraConfiguration.hasCopyright()) {
            layoutBinding.copyrightLayout.setVisibility(View.GONE);
        }


        // startVideoOrientation gets 1 for rotation 270, 2 for rotation 90 and 0 otherwise;
        // applySessionResult uses 0 to decide how frame width and height map to the preview.
        int orientation = currentRotationDegrees();
        FaceSDK.Instance().LOG.d("orientation " + orientation);
        if (orientation == 270)
            startVideoOrientation = 1;
        else if (orientation == 90)
            startVideoOrientation = 2;
        else
            startVideoOrientation = 0;

        lastRotation = orientation;

        // When the system orientation lock is ignored, or both orientations are allowed, rotation
        // is left free and forcedOrientation marks that it must be locked on completion.
        if (OrientationLockChecker.isOrientationLockIgnored(this)) {
            forcedOrientation = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            if (cameraConfiguration != null && cameraConfiguration.getScreenOrientation() != null) {
                boolean isLandscape = Arrays.asList(cameraConfiguration.getScreenOrientation())
                        .contains(ScreenOrientation.LANDSCAPE);
                boolean isPortrait = Arrays.asList(cameraConfiguration.getScreenOrientation())
                        .contains(ScreenOrientation.PORTRAIT);

                if (isPortrait && isLandscape) {
                    forcedOrientation = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                else if (isPortrait){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (isLandscape) {
                    // Landscape only: at rotation 270 reverse landscape is requested so the screen
                    // keeps its current side instead of flipping.
                    if (orientation == 270)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        pendingVideos = new HashMap<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        }

        // Restores the camera count saved in onSaveInstanceState, defaulting to 1; it is recounted
        // below when a new camera fragment is created.
        if (savedInstanceState != null) {
            cameraCount = savedInstanceState.getInt("cam_count", 1);
        }

        layoutBinding.faceOverlayLayout.setBackgroundOverlayTransparent(false);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Fragments are looked up by tag first so a recreated activity reuses the ones the
        // fragment manager restored.
        cameraFragment = (Camera2Fragment) fragmentManager.findFragmentByTag("cameraFragmentTag");
        uiFragment = (FaceUiFragment) fragmentManager.findFragmentByTag("uiTag");


        if (cameraFragment == null) {
            cameraFragment = new Camera2Fragment();
            // New camera fragment: the first front-facing lens is chosen, but a configured id
            // within [0, camera count) overrides it. If neither applies, or listing fails, the id
            // stays -1.
            cameraCount = cameraFragment.getNumberOfCameras(this);

            //here will be front camera
            int configuredCameraId = cameraId;
            int selectedCameraId = -1;
            CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
            try {
                int cnt = manager.getCameraIdList().length;
                String[] cameraIds = manager.getCameraIdList();
                for (String id : cameraIds) {
                    Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                    if (facing == null)
                        continue;
                    if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        // Lens ids are parsed as integers; a non-numeric id throws, is swallowed
                        // by the catch, and leaves any earlier selection.
                        selectedCameraId = Integer.parseInt(id);
                        break;
                    }
                }
                if (configuredCameraId >= 0 && configuredCameraId < cnt)
                    selectedCameraId = configuredCameraId;
            } catch (Exception ex){}

            cameraId = selectedCameraId;
            Bundle cameraFragmentArguments = new Bundle();
            cameraFragmentArguments.putInt("cameraID", cameraId);
            cameraFragment.setArguments(cameraFragmentArguments);

            fragmentManager.beginTransaction()
                    .add(R.id.cameraFrameLayout, cameraFragment, "cameraFragmentTag")
                    .commit();
        }

        // A client-registered UI fragment class is built through its no-argument constructor;
        // reflection errors and any other failure, including a wrong type, fall back to the
        // default UI fragment.
        if (uiFragment == null) {
            try {
                if (cameraConfiguration != null && cameraConfiguration.getRegisteredUiFragmentClass() != null) {
                    try {
                        uiFragment = (FaceUiFragment) cameraConfiguration.getRegisteredUiFragmentClass()
                                .getConstructor().newInstance();
                    } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                             InvocationTargetException e) {
                        FaceSDK.Instance().LOG.e(e);
                    }
                }
            } catch (Exception ex)
            {
                FaceSDK.Instance().LOG.e("something happened with getRegisteredUiFragmentClass method, error: " + ex.getMessage());
                uiFragment = null;
            }

            if (uiFragment == null) {
                uiFragment = new FaceDefaultUiFragment();
            }
            fragmentManager.beginTransaction()
                    .add(R.id.uiFrameLayout, uiFragment, "uiTag")
                    .commit();
        }

        // Camera swap stays disabled until a session has started and applySessionResult enables
        // it.
        uiFragment.setCameraSwapButtonEnable(false);
        // Controller built from the shared executor and the subclass scenario and coordinator;
        // frames and sessions later go through it.
        controller = new FaceCaptureController(executor, getScenario(), getDetectionCoordinator());
        cameraFragment.setFixedFps(true);
        cameraFragment.setPreviewSize(1280, 720);
        // The preview size type is chosen by SDK level.
        cameraFragment.setPreviewSizeType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 3 : 4);
        cameraFragment.setIgnorePreviewSizeRatio(true);

        Reference<LocalizationCallbacks> localizationCallbacksReference =
                FaceSDK.Instance().getLocalizationCallback();

        // The localization callback is held through a Reference; if it is gone,
        // localizationCallback keeps its previous value.
        if (localizationCallbacksReference != null) {
            localizationCallback = localizationCallbacksReference.get();
        }

        layoutBinding.startLayout.headerTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenessGuide_head));
        layoutBinding.startLayout.getReadyTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_getReady));
        layoutBinding.startLayout.illuminationTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_illumination));
        layoutBinding.startLayout.accessoriesTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_noAccessories));
        layoutBinding.startLayout.cameraLevelTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_cameraLevel));
        layoutBinding.startLayout.startBtn.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenessGuide_button));

        layoutBinding.animationSurface.setZOrderOnTop(true);

        // Service URL priority: intent extra, then the SDK setting, then the built-in default.
        String serviceUrl = FaceSDK.Instance().serviceUrl;
        if (intent != null && intent.getStringExtra("serviceUrl") != null) {
            serviceUrl = intent.getStringExtra("serviceUrl");
        }
        if (serviceUrl == null) {
            serviceUrl = "https://service.example";
        }

        VideoRequest videoRequestBuilder = new VideoRequest(executor, serviceUrl);
        Reference<NetworkInterceptorListener> interceptorListenerRef =
                FaceSDK.Instance().networkInterceptorRef;
        // Optional network interceptor and encoder completion listeners are taken from their
        // References; a cleared reference leaves the field null.
        if (interceptorListenerRef != null) {
            videoRequestBuilder.networkInterceptorListener = interceptorListenerRef.get();
        }

        Reference<IVideoEncoderCompletion> encoderCompletionRef =
                FaceSDK.Instance().videoEncoderCompletionRef;
        if (encoderCompletionRef != null) {
            videoRequestBuilder.videoEncoderCompletion = encoderCompletionRef.get();
        }
        this.uploader = new VideoUploader(videoRequestBuilder);
        observeUiCustomization();
    }

    /**
     * Drops any posted session result so applySessionResult and the failure callback cannot run on
     * a destroyed activity, and stops the controller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);

        if (this.controller != null) {
            this.controller.state.stopped = true;
        }

        // On a configuration change the running encoding is interrupted and the encoder dropped,
        // so the recreated activity starts its own.
        if (this.isChangingConfigurations() && this.videoEncoder != null) {
            this.videoEncoder.interruptEncode();
            this.videoEncoder = null;
        }
    }

    /**
     * Per preview frame: recreate on a 180-degree flip, resize to the target frame size, feed the
     * encoder, then pass a copy to the controller when allowed.
     */
    @Override
    public void onFrame(byte[] nv21DataRaw) {

        byte[] nv21Data = nv21DataRaw;

        int curRotation = currentRotationDegrees();
        // A direct flip such as 90 to 270 keeps the screen size, so it is handled here by
        // restarting the camera and recreating; 90-degree changes are not handled here and leave
        // lastRotation unchanged.
        if (Math.abs(lastRotation - curRotation) == 180)
        {
            FaceSDK.Instance().LOG.d("recreate activity after rotate");
            cameraFragment.switchCamera(cameraFragment.getCamId());
            recreateActivity();
            lastRotation = curRotation;
            return;
        }

        // When the capture size differs from the frame size the session was started with, the NV21
        // data is resized so the encoder and the detector get frames of the expected size.
        if (cameraFragment.getCameraState().currentSize != null) {
            if (cameraFragment.getCameraState().currentSize.getWidth() != cameraFragment.getFrameWidth() ||
                    cameraFragment.getCameraState().currentSize.getHeight() != cameraFragment.getFrameHeight())
                nv21Data = CameraUtil.resizeNV21(nv21Data, cameraFragment.getCameraState().currentSize.getWidth(), cameraFragment.getCameraState().currentSize.getHeight(), cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
        }

        // The encoder gets every frame, including those dropped from detection below.
        addFrameToEncoder(nv21Data);

        if (skipFirstFrames) {
            // The first five frames after a reset are logged and dropped; later frames are still
            // not processed while skipFirstFrames stays set.
            if (previewFrameCount++ < 5) {
                FaceSDK.Instance().LOG.d("onFrame: Preview frame when completed already, ignoring");
                return;
            }
        } else {
            previewFrameCount = 0;

            // The first getByteBuffer call only checks that the frame can be wrapped; the
            // controller then gets a buffer over an independent copy of the data.
            if (!controller.state.stopped && cameraFragment.getByteBuffer(nv21Data) != null) {
                FaceSDK.Instance().LOG.d("onFrame: put frame to Face Detector Module");

                ByteBuffer frameBuffer = cameraFragment.getByteBuffer(Arrays.copyOf(nv21Data, nv21Data.length));
                RegCameraFragment.CameraState actualCameraState = cameraFragment.getCameraState();
                Float aperture = cameraFragment.getAperture();

                controller.processFrame(frameBuffer, this.getDeviceMetadata(actualCameraState, aperture));
            }
        }
    }

    /**
     * Builds the per-frame metadata JSON: a cameraState object (empty when the state is null) and,
     * if the subclass returns one, a deviceOrientation object parsed from its JSON string.
     */
    private String getDeviceMetadata(RegCameraFragment.CameraState cameraState, Float aperture) {
        JSONObject cameraStateJson = new JSONObject();
        if (cameraState != null) {
            try {
                cameraStateJson.put("ExposureTime", cameraState.getCurrentExposureTimeInSecond());
                cameraStateJson.put("ISO", cameraState.currentIso);
                cameraStateJson.put("ExposureCompensation", cameraState.currentExposureCompensation);
                cameraStateJson.put("targetExposureTime", cameraState.getTargetExposureTimeInSecond());
                cameraStateJson.put("targetIso", cameraState.targetIso);
                cameraStateJson.put("targetExposure", cameraState.targetExposureCompensation);
                cameraStateJson.put("coreValue", cameraState.coreValue);
                cameraStateJson.put("frameLagMs", cameraState.getTimeStampDelayMs());
                Size currentSize = cameraState.currentSize;
                if (currentSize != null) {
                    cameraStateJson.put("currentWidth", currentSize.getWidth());
                    cameraStateJson.put("currentHeight", cameraState.currentSize.getHeight());
                }
                Size targetSize = cameraState.targetSize;
                if (targetSize != null) {
                    cameraStateJson.put("targetWidth", targetSize.getWidth());
                    cameraStateJson.put("targetHeight", cameraState.targetSize.getHeight());
                }
                cameraStateJson.put("modeType", cameraState.modeType);
                // Brightness is derived from the current exposure time, ISO and lens aperture.
                cameraStateJson.put("BrightnessValue",
                        CameraUtil.getBrightnessValue(cameraState.getCurrentExposureTimeInSecond(),
                                cameraState.currentIso, aperture));
            } catch (JSONException e) {
                FaceSDK.Instance().LOG.e(e);
            }
        }

        String cameraStateString = cameraStateJson.toString();
        String deviceOrientation = getDeviceOrientationJson();
        JSONObject deviceMetadata = new JSONObject();
        try {
            if (cameraStateString != null) {
                // cameraState is put before deviceOrientation, so invalid orientation JSON is
                // logged and leaves the camera state in place.
                deviceMetadata.put("cameraState", new JSONObject(cameraStateString));
            }
            if (deviceOrientation != null) {
                deviceMetadata.put("deviceOrientation", new JSONObject(deviceOrientation));
            }
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
        return deviceMetadata.toString();
    }

    @Override
    public final void onLightClicked(boolean lightOn) {
        setTorch(lightOn);
    }

    /**
     * Stops the oval animation and writes back the brightness captured on resume, undoing any
     * screen-light change.
     */
    @Override
    protected void onPause() {
        FaceSDK.Instance().LOG.d("onPause in base activity");
        super.onPause();
        layoutBinding.animationSurface.stopAnimation();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = originalBrightness;
        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onResume() {
        FaceSDK.Instance().LOG.d("onResume in base activity");
        // A finished activity is closed again and capture setup is skipped.
        if (finished) {
            super.finish();
            finished = true;
            return;
        }
        super.onResume();

        FaceSDK.Instance().LOG.d("screen brightness");

        // Saved here so onPause and setTorch can restore it.
        originalBrightness = getWindow().getAttributes().screenBrightness;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cam_count", cameraCount);
    }

    /**
     * Holds the detector off again, stops controller processing and clears isStartRecording, which
     * applySessionResult checks before creating an encoder.
     */
    protected final void resetCaptureState() {
        skipFirstFrames = true;
        this.controller.stopProcessing();
        isStartRecording = false;
    }

    /**
     * Detaches both the UI fragment's observer and this activity's UI configuration observer;
     * finishWithResult calls it before the activity goes away.
     */
    protected void removeUiObservers() {
        if (uiFragment != null) {
            uiFragment.removeObserver();
        }

        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(uiConfigObserver);
    }

    protected final void vibrateOnStep() {
        // Vibrates only when a vibrator exists and the configuration asks for it, for the duration
        // set in resources.
        if (vibrator != null && cameraConfiguration.isVibrateOnSteps()) {
            vibrator.vibrate(getResources().getInteger(R.integer.facesdk_vibrate_duration));
        }
    }

    /**
     * A JSON object adds custom views to the front and back customization layouts, routing their
     * events to uiEventListener; null clears both layouts.
     */
    private void applyUiCustomization(JSONObject jsonObject) {
        if (jsonObject != null) {
            CustomUiUtil.addViewObjects(layoutBinding.uiCustomizationLayout, layoutBinding.uiCustomizationBackLayout, jsonObject, uiEventListener);
            return;
        }

        layoutBinding.uiCustomizationLayout.removeAllViews();
        layoutBinding.uiCustomizationBackLayout.removeAllViews();
    }

    /**
     * Delivers the response to the client callback at most once, then clears the callback,
     * in-progress flag and current session, and releases SDK state before finishing.
     */
    protected final void finishWithResult(FaceCaptureResponse faceCaptureResponse) {
        FaceSDK.Instance().LOG.d("Notify client and finish activity");
        removeUiObservers();

        FaceSdkState state = FaceSDK.Instance();
        FaceCaptureCallback captureCallback = state.faceCaptureCallback;
        if (captureCallback != null) {
            captureCallback.onFaceCaptured(faceCaptureResponse);
        }

        state.faceCaptureCallback = null;
        state.captureInProgress = false;
        state.currentSession = null;

        state.release();

        super.finish();
        finished = true;
    }

    /**
     * The base part of a processing timeout: detection stops.
     */
    public void onProcessingTimeout() {
        onDetectionStopped();
    }

    /**
     * The base part of finished detection: detection completes.
     */
    public void onFaceDetectionFinished() {
        onDetectionCompleted();
    }

    /**
     * On completion: vibrates, locks orientation if rotation was free, clears hints and animation,
     * stops processing, swaps the camera and UI frames for the custom layout, and completes the
     * encoder.
     */
    @Override
    public void onDetectionCompleted() {
        vibrateOnStep();
        if (forcedOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        FaceSDK.Instance().LOG.d("Face detection completed");
        layoutBinding.faceOverlayLayout.hideLowBrightnessHint();
        layoutBinding.faceOverlayLayout.hideOcclusionHint();
        layoutBinding.animationSurface.stopAnimation();
        layoutBinding.faceOverlayLayout.setFaceHoldStill(false);

        resetCaptureState();

        layoutBinding.uiFrameLayout.setVisibility(View.INVISIBLE);
        layoutBinding.cameraFrameLayout.setVisibility(View.INVISIBLE);
        layoutBinding.uiCustomLayout.setVisibility(View.VISIBLE);

        completeVideoEncoder();
    }

    /**
     * Back camera with a torch uses the hardware flash; any other case uses screen light, where
     * the overlay's light state drives the background colour that lights the face.
     */
    private void setTorch(boolean value) {
        if (cameraFragment.checkIfTorchAvailable() &&
                this.cameraFragment.getCameraType() != RegCameraType.FRONT) {
            this.cameraFragment.flashLight(value);
            if (!value) {
                // Turning the hardware torch off also resets the overlay light and background so
                // no screen light is left on.
                layoutBinding.faceOverlayLayout.setLightState(false);
                layoutBinding.cameraLayout.setBackgroundColor(layoutBinding.faceOverlayLayout.getOverlayColor());
            }
        } else {
            flashOn = value;
            // Screen-light mode resets brightness to the value saved in onResume.
            uiFragment.setScreenBrightness(originalBrightness);
            layoutBinding.faceOverlayLayout.setLightState(value);
            layoutBinding.cameraLayout.setBackgroundColor(layoutBinding.faceOverlayLayout.getOverlayColor());
        }
    }

    /**
     * Maps each detector message to hint text, status events and overlay effects; status events
     * fire only when the message differs from lastMessage.
     */
    public final void onFaceMessage(final FaceMessage msg, final float progress, final int currSector, final RectF liveFaceRect, ProcessingStage stage) {
        // During a face-rect animation only progress and sector are updated, so the animation is
        // not interrupted.
        if (sectorAnimating) {
            layoutBinding.faceOverlayLayout.setProgress(progress);
            layoutBinding.faceOverlayLayout.setCurrSector(currSector);
            return;
        }

        int curSector = 0;
        String text = "";
        boolean showTurnHead = false;

        // Leaving the low-brightness or occlusion message hides its hint.
        if (lastMessage != msg) {
            if (lastMessage == FaceMessage.eFL_Message_lowBrightness) {
                layoutBinding.faceOverlayLayout.hideLowBrightnessHint();
            }
            else if (lastMessage == FaceMessage.eFL_Message_RemoveOcclusion) {
                layoutBinding.faceOverlayLayout.hideOcclusionHint();
            }
        }

        // Moving away from a corrective message reports PROGRESS. Example: lastMessage MoveCloser
        // and msg HoldStill gives PROGRESS only, because HoldStill has no status of its own.
        if (lastMessage != msg && (lastMessage == FaceMessage.eFL_Message_FitFaceIntoOval || lastMessage == FaceMessage.eFL_Message_FollowTheArrow || lastMessage == FaceMessage.eFL_Message_MoveAway
                || lastMessage == FaceMessage.eFL_Message_MoveCloser || lastMessage == FaceMessage.eFL_Message_lowBrightness
                || lastMessage == FaceMessage.eFL_Message_RemoveOcclusion)) {
            onProcessStatus(LivenessProcessStatus.PROGRESS);
        }

        switch (msg) {
            case eFL_Message_FitFaceIntoOval:
                if (lastMessage != msg)
                    onProcessStatus(LivenessProcessStatus.FIT_FACE);
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_fit2);
                break;
            case eFL_Message_LookStraight:
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_lookStraight);
                break;
            case eFL_Message_MoveCloser:
                if (lastMessage != msg)
                    onProcessStatus(LivenessProcessStatus.MOVE_CLOSER);
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_moveCloser);
                break;
            case eFL_Message_MoveAway:
                if (lastMessage != msg)
                    onProcessStatus(LivenessProcessStatus.MOVE_AWAY);
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_moveAway);
                break;
            case eFL_Message_HoldStill:
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_stayStill);
                break;
            case eFL_Message_OnlyOneFace:
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.faceLivenessShowOnlyOneFace);
                break;
            case eFL_Message_FollowTheArrow:
                if (lastMessage != msg)
                    onProcessStatus(LivenessProcessStatus.TURN_HEAD);
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_turnHead);
                curSector = turnHeadSector;
                break;
            case eFL_Message_lowBrightness:
                if (lastMessage != msg)
                    onProcessStatus(LivenessProcessStatus.LOW_BRIGHTNESS);
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_addIllumination);
                break;
            case eFL_Message_RemoveOcclusion:
                if (lastMessage != msg)
                    onProcessStatus(LivenessProcessStatus.REMOVE_OCCLUSION);
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_removeOcclusion);
                break;
            case eFL_Message_TurnUp:
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_TurnUp);
                break;
            case eFL_Message_TurnDown:
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_TurnDown);
                break;
            case eFL_Message_TurnLeft:
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_TurnLeft);
                break;
            case eFL_Message_TurnRight:
                text = FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_TurnRight);
                break;
            // Value messages display the number carried by the message.
            case eFL_Message_Value:
                text = String.valueOf(msg.value);
                break;
        }

        // Overlay effects apply only while the subclass reports an active preview; text, exposure
        // and progress below are updated either way.
        if (this.isPreviewActive()) {
            switch (msg) {
                // Head-turn messages show the detector's sector with the turn indicator, then
                // share FollowTheArrow's fade and sector display; FollowTheArrow alone uses
                // turnHeadSector without the indicator.
                case eFL_Message_LookStraight:
                case eFL_Message_TurnUp:
                case eFL_Message_TurnDown:
                case eFL_Message_TurnLeft:
                case eFL_Message_TurnRight:
                    showTurnHead = true;
                    curSector = currSector;
                    // falls through
                case eFL_Message_FollowTheArrow:
                    layoutBinding.faceOverlayLayout.fadeOut(200);
                    layoutBinding.animationSurface.showSector(curSector, showTurnHead);
                    break;
                // The oval animation needs a face rect and the normal stage; its return value
                // decides whether later messages are frozen by sectorAnimating.
                case eFL_Message_FitFaceIntoOval:
                    if (liveFaceRect != null && stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                        sectorAnimating = layoutBinding.faceOverlayLayout.animateFaceRect(
                                liveFaceRect, msg, new SectorAnimationCallback(BaseFaceCaptureActivity.this));
                    }
                    break;
                case eFL_Message_MoveCloser:
                case eFL_Message_MoveAway:
                    if (stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                        sectorAnimating = layoutBinding.faceOverlayLayout.animateFaceRect(
                                liveFaceRect, msg, new SectorAnimationCallback(BaseFaceCaptureActivity.this));
                    }
                    break;
                case eFL_Message_lowBrightness:
                    layoutBinding.animationSurface.stopAnimation();
                    layoutBinding.faceOverlayLayout.showLowBrightnessHint();
                    break;
                case eFL_Message_RemoveOcclusion:
                    layoutBinding.animationSurface.stopAnimation();
                    layoutBinding.faceOverlayLayout.showOcclusionHint();
                    break;
                // All other messages reset the oval and animation, showing the hold-still cue only
                // for HoldStill.
                default:
                    if (msg == FaceMessage.eFL_Message_HoldStill)
                        layoutBinding.faceOverlayLayout.showHoldStill();
                    else
                        layoutBinding.faceOverlayLayout.hideHoldStill();
                    layoutBinding.faceOverlayLayout.resetOvalState();
                    layoutBinding.animationSurface.resetAnimation();
                    break;
            }
        }

        // Exposure follows the face every message, or returns to auto mode when no face rect is
        // given.
        applyFaceExposure(liveFaceRect);

        lastMessage = msg;
        uiFragment.setNotificationStatusText(text);

        layoutBinding.faceOverlayLayout.setProgress(progress);
        layoutBinding.faceOverlayLayout.setCurrSector(currSector);
    }

    /**
     * Meters exposure on the central 80% of the face. Example: a 200x100 face centred at (300,400)
     * gives a 160x80 rect from (220,360) to (380,440).
     */
    protected void applyFaceExposure(RectF liveFaceRect) {
        if (liveFaceRect == null) {
            this.cameraFragment.setAutoMode();
            return;
        }

        int faceW = (int) (liveFaceRect.width() * 0.8f);
        int faceH = (int) (liveFaceRect.height() * 0.8f);
        int centerX = (int) liveFaceRect.centerX();
        int centerY = (int) liveFaceRect.centerY();
        RectF meteringPointRect = new RectF(centerX - faceW / 2.0f, centerY - faceH / 2.0f,
                centerX + faceW / 2.0f, centerY + faceH / 2.0f);

        // The rotation is chosen the same way as in buildSessionParams, so metering and detection
        // use the same angle.
        Integer angle = cameraConfiguration.getCameraRotationAngle();
        if (angle != null) {
            cameraFragment.setupFaceExposure(meteringPointRect, angle);
        } else {
            if (cameraFragment.getCameraType() == RegCameraType.FRONT)
                cameraFragment.setupFaceExposure(meteringPointRect, (this.cameraFragment.getCameraOrientation() + currentRotationDegrees()) % 360);
            else
                cameraFragment.setupFaceExposure(meteringPointRect, (this.cameraFragment.getCameraOrientation() - currentRotationDegrees() + 360) % 360);

        }
    }

    /**
     * Subclass hooks: default configuration, camera error handling, recreation, detection
     * coordinator and scenario.
     */
    protected abstract CameraConfiguration createDefaultConfiguration();
    protected abstract void onCameraError(CameraErrorCode cameraErrorCode);
    protected abstract void recreateActivity();

    protected abstract DetectionCoordinator getDetectionCoordinator();
    protected abstract int getScenario();

    /**
     * Subclass hooks for status reporting, preview state, session tuning values (null values are
     * left out of the request), recording mode and the video key.
     */
    protected abstract void onProcessStatus(LivenessProcessStatus status);
    protected abstract boolean isPreviewActive();
    protected abstract Float getNormalTimeout();
    protected abstract Integer getMinBrightness();
    protected abstract boolean isVideoRecordingEnabled();
    protected abstract String getVideoKey();

    /**
     * When video recording is disabled and the upload is not forced, the output file is kept in
     * pendingVideos under its key instead of being uploaded now.
     */
    protected void onVideoEncoded(VideoEncoder encoder, String outputFile, int videoIndex, String videoKey, boolean forceUpload) {

        FaceSDK.Instance().LOG.d("Encoding finished, output file: " + outputFile);

        // The stored entry for this key, if any, takes part in the queue-or-upload decision below.
        String videoKeyFromCache = pendingVideos.get(videoKey);

        if (!isVideoRecordingEnabled() && (videoKeyFromCache == null || !videoKeyFromCache.equals(videoKey)) && !forceUpload) {
            FaceSDK.Instance().LOG.d("Put video to queue");
            pendingVideos.put(videoKey, outputFile);
        } else {
            sendLivenessVideo(encoder, outputFile, videoKey, videoIndex);
        }
    }

    /**
     * Does nothing when the encoded file does not exist; otherwise the session token is read at
     * send time and the upload takes the encoder's current status and size mode.
     */
    protected  void sendLivenessVideo(VideoEncoder encoder, String video, String videoKey, int videoIndex) {
        FaceSDK.Instance().LOG.d("Send liveness video");
        File file = new File(video);
        if (!file.exists()) {
            return;
        }

        String sessionToken = getSessionToken();

        uploader.upload(file, encoder.getCurrentVideoStatus(),
                encoder.getIsFixedVideoSize(), videoKey, sessionToken, videoIndex);
    }

    /**
     * Subclass hooks for the upload token, orientation JSON and session tuning values.
     */
    protected abstract String getSessionToken();
    protected abstract String getDeviceOrientationJson();
    protected abstract Float getMinHoldStillFraction();
    protected abstract Float getHoldStillTimeout();

    protected abstract Integer getMessageQueueSize();
    protected abstract boolean isMetadataAllowed();

    /**
     * Runs on the executor thread: builds and sends the start-session request, records the
     * response on the controller state, and posts either applySessionResult or
     * callback.onResult(false) to the main thread.
     */
    private void requestSessionStart(SessionParams params, ProcessingCallback callback) {
        FaceCaptureController sessionController = this.controller;
        int scenario = getScenario();

        int rotationAngle = params.cameraRotation;
        // Folds angles into the form sent as rotationAngle: 270 becomes -90, -270 becomes 90 and
        // -180 becomes 180; other values pass through, so a computed 90 stays 90.
        if (rotationAngle == -270) {
            rotationAngle = 90;
        } else if (rotationAngle == 270) {
            rotationAngle = -90;
        } else if (rotationAngle == -180) {
            rotationAngle = 180;
        }
        params.rotationAngle = rotationAngle;

        ControllerState state = sessionController.state;
        LivenessSession session = sessionController.session;
        SessionResult result = null;
        SessionResponse response;
        // With no network the request is skipped; the null response leads to
        // callback.onResult(false).
        if (NetworkChecker.isUnavailable()) {
            response = null;
        } else {
            JSONObject request = new JSONObject();
            try {
                // An existing session's config JSON is the base, so keys it holds are kept unless
                // set below.
                if (session != null) {
                    request = new JSONObject(session.configJson);
                }
                JSONObject config = request.optJSONObject("config");
                if (config == null) {
                    config = new JSONObject();
                    request.put("config", config);
                }
                config.put("scenario", ScenarioMapper.toScenario(scenario));
                config.put("frameWidth", params.frameWidth);
                config.put("frameHeight", params.frameHeight);
                config.put("fov", params.horizontalViewAngle);
                config.put("focalLength", params.focalLength);
                config.put("numChannels", 3);
                config.put("rotationAngle", params.rotationAngle);
                config.put("debugOutput", true);
                Integer minBrightness = params.minBrightness;
                if (minBrightness != null) {
                    config.put("minBrightness", minBrightness);
                }
                Float minHoldStillFraction = params.minHoldStillFraction;
                if (minHoldStillFraction != null) {
                    config.put("minHoldStillFraction", minHoldStillFraction);
                }
                Integer messageQueueSize = params.messageQueueSize;
                if (messageQueueSize != null) {
                    config.put("messageQueueSize", messageQueueSize);
                }
                Float holdStillTimeout = params.holdStillTimeout;
                if (holdStillTimeout != null) {
                    // Timeouts in seconds become milliseconds, truncated: 1.5 gives 1500.
                    config.put("holdStillNormalTimeoutMs", (int) (holdStillTimeout.floatValue() * 1000.0F));
                }
                Float normalTimeout = params.normalTimeout;
                if (normalTimeout != null) {
                    config.put("normalTimeoutMs", (int) (normalTimeout.floatValue() * 1000.0F));
                }
                Boolean detectOcclusion = params.detectOcclusion;
                if (detectOcclusion != null) {
                    config.put("detectOcclusion", detectOcclusion);
                }
                Boolean alwaysShowMessage = params.alwaysShowMessage;
                if (alwaysShowMessage != null) {
                    config.put("alwaysShowMsg", alwaysShowMessage);
                }
                JSONObject metadata = request.optJSONObject("metadata");
                if (metadata == null) {
                    metadata = new JSONObject();
                    request.put("metadata", metadata);
                }
                DeviceMetadataUtil.getDeviceMetadata(params.displayBrightness, params.batteryPercentage, metadata,
                        FaceSDK.Instance().getFaceSdkVersion(), params.metadataAllowed);
            } catch (JSONException e) {
                FaceSDK.Instance().LOG.e(e);
            }
            String requestJson = request.toString();
            FaceSDK.Instance().LOG.d("Start new session with: " + requestJson);
            response = ApiClient.getInstance().process(null, ApiClient.START_SESSION, null, requestJson);
            FaceSDK.Instance().LOG.d("Start new session result: " + response);
        }
        // The controller state gets the response, null included, and sessionStarting is cleared on
        // every path.
        state.setResponse(response);
        state.sessionStarting = false;

        if (response == null) {
            FaceSDK.Instance().LOG.e("Empty response object after start new session");
        } else {
            FaceSDK.Instance().LOG.d("Start new session core response: " + response);
            if (response.body == null) {
                FaceSDK.Instance().LOG.e("Empty response body after start new session");
            } else if (ResponseCodes.toStatus(response.code) != 1) {
                FaceSDK.Instance().LOG
                        .e("Got failed result to start new session, code: " + response.code + ", response: " + response.body);
            } else {
                result = ResponseParser.parseSessionResult(response.body);
            }
        }

        if (result != null) {
            List<OvalArea> ovalAreas = result.ovalAreas;
            // Only a result with exactly two oval areas is applied; any other count reports
            // failure.
            if (ovalAreas != null && ovalAreas.size() == 2) {
                SessionResult sessionResult = result;
                this.mainHandler.post(() -> {
                    this.applySessionResult(sessionResult, callback);
                });
                return;
            }
        }
        this.mainHandler.post(() -> callback.onResult(false));
    }

    /**
     * Main-thread half of session start: maps frame coordinates to the preview, places ovals and
     * the animation surface, shifts the layout, starts video if recording was requested, then
     * reports success.
     */
    private void applySessionResult(SessionResult result, ProcessingCallback callback) {
        // In the unrotated case frame width maps to preview height. Example: preview 1080x1920 and
        // frame 1280x720 give Y = 1920/1280 = 1.5 and X = 1080/720 = 1.5.
        float scaleToPreviewY = (float) cameraFragment.getPreviewHeight() / ((startVideoOrientation == 0) ? cameraFragment.getFrameWidth() : cameraFragment.getFrameHeight());
        float scaleToPreviewX = (float) cameraFragment.getPreviewWidth() / ((startVideoOrientation == 0) ? cameraFragment.getFrameHeight() : cameraFragment.getFrameWidth());

        layoutBinding.faceOverlayLayout.setOvalAreas(result.ovalAreas, scaleToPreviewX, scaleToPreviewY,
                cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

        layoutBinding.faceOverlayLayout.setStage(ProcessingStage.eFL_ProcessingStage_Normal);


        uiFragment.onFaceAreaViewPositionUpdated(layoutBinding.faceOverlayLayout.getOvalRectF());
        // Enabled only now that a session exists.
        uiFragment.setCameraSwapButtonEnable(true);

        if (result.ovalAreas != null && result.ovalAreas.size() == 2) {
            // The second oval sizes the animation surface. Example: radius (200,250) at scale 1.5
            // gives a 600x750 surface.
            OvalArea oval = result.ovalAreas.get(1);
            int sectorCount = result.numSectors;

            ViewGroup.LayoutParams ovalLayoutParams = layoutBinding.animationSurface.getLayoutParams();
            ovalLayoutParams.height = (int) (oval.radius.y * 2 * scaleToPreviewY);
            ovalLayoutParams.width = (int) (oval.radius.x * 2 * scaleToPreviewX);
            layoutBinding.animationSurface.setLayoutParams(ovalLayoutParams);

            layoutBinding.animationSurface.setNumSectors(sectorCount);
        } else {
            FaceSDK.Instance().LOG.e("Cannot set oval size for empty oval area list");
        }

        if (result.ovalAreas != null && result.ovalAreas.size() == 2) {
            RectF normalOvalRect = FaceAreaView.toPreviewRect(layoutBinding.faceOverlayLayout, result.ovalAreas.get(0), scaleToPreviewX, scaleToPreviewY, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
            RectF nearOvalRect = FaceAreaView.toPreviewRect(layoutBinding.faceOverlayLayout, result.ovalAreas.get(1), scaleToPreviewX, scaleToPreviewY, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

            // Moves the camera view up and the back customization layout down by 55% of half the
            // free height above the taller oval. Example: overlay 1920 and oval 800 give t = 560,
            // reduced to 308, so a shift of 308.
            float h = Math.max(normalOvalRect.height(), nearOvalRect.height());
            float t = ((float) layoutBinding.faceOverlayLayout.getHeight() - h) / 2;

            t -= t * 0.45f;

            // A negative margin, meaning the oval is taller than the overlay, skips the shift.
            if (!(t < 0)) {
                layoutBinding.cameraConstraintLayout.setY(-(float) Math.floor(t));
                layoutBinding.uiCustomizationBackLayout.setY((float) Math.floor(t));
            }
        } else {
            FaceSDK.Instance().LOG.e("Cannot shift camera layout for empty oval area list");
        }


        layoutBinding.faceOverlayLayout.setupSectors(result.numSectors);
        layoutBinding.faceOverlayLayout.setNumSectors(result.numSectors);

        int rotation = cameraFragment.getCameraOrientation();
        // Sensor orientation in quarter turns, for example 270 gives 3.
        layoutBinding.faceOverlayLayout.setRotation(rotation / 90);

        // An encoder is created only if recording was requested before the session started; files
        // go under FaceVideo in the app's files directory.
        if (!isStartRecording) {
            FaceSDK.Instance().LOG.d("Video encoder is not initialized");
        } else {
            final boolean videoRecordingEnabled = isVideoRecordingEnabled();
            File videodir = new File(getFilesDir(), "FaceVideo");
            videoEncoder = new VideoEncoder(this, videoRecordingEnabled, videodir.toString());
            setupVideoEncoderSettings();

            startVideoEncoding();
        }
        // Success is reported last, after the overlay and encoder are ready.
        callback.onResult(true);
    }
}
