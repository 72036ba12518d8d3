/*
 * Runs a face liveness check screen. It shows an onboarding panel, asks a backend client to open a
 * session, and starts frame detection once both the session exists and the camera is open. While
 * detection runs, it reacts to detector callbacks by moving overlay stages and changing camera
 * exposure, then sends the finished detection result off for a liveness verdict. The session's
 * transactionId is the key for SessionState records whose active and resultExpected flags decide
 * whether pause, timeout, cancel and result callbacks still act. Failures build an error response
 * on the executor and then either show the retry screen, while attempts remain, or hand the
 * response to FaceSDK and finish.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.Observer;

import com.ralnevio.common.RegCameraFragment;
import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.DeviceMetadataUtil;
import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.facesdk.api.DetectionCoordinator;
import com.ralnevio.facesdk.api.FaceDetectionResult;
import com.ralnevio.facesdk.api.FrameBuffer;
import com.ralnevio.facesdk.api.LivenessApiClient;
import com.ralnevio.facesdk.api.LivenessApiResult;
import com.ralnevio.facesdk.api.LivenessEventListener;
import com.ralnevio.facesdk.api.LivenessRequest;
import com.ralnevio.facesdk.api.LivenessSession;
import com.ralnevio.facesdk.api.ProcessingCallback;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.api.SessionState;
import com.ralnevio.facesdk.callback.NotificationCallback;
import com.ralnevio.facesdk.configuration.CameraConfiguration;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;
import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.enums.LivenessType;
import com.ralnevio.facesdk.enums.RecordingProcess;
import com.ralnevio.facesdk.exception.LivenessBackendException;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.fragment.BaseFaceLivenessProcessingFragment;
import com.ralnevio.facesdk.fragment.LivenessRetryFragment;
import com.ralnevio.facesdk.fragment.ProcessingFragmentListener;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.LivenessNotification;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.facesdk.model.results.LivenessResponseBuilder;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements the sensor listener only to keep orientationAngles current for
 * getDeviceOrientationJson. It acts as its own DetectionCoordinator, through
 * getDetectionCoordinator, so detector stage, sector, core-value and completion callbacks land
 * here.
 */
public final class LivenessCaptureActivity extends BaseFaceCaptureActivity implements SensorEventListener, ProcessingFragmentListener, LivenessEventListener {

	/**
	 * Latest accelerometer reading. Each sensor event recomputes orientation from the newest
	 * values of both arrays, so either sensor's event uses the other's last reading.
	 */
	private final float[] accelerometerValues = new float[3];
	private final float[] magnetometerValues = new float[3];
	/**
	 * Yaw, pitch and roll in radians as filled by SensorManager.getOrientation; converted to
	 * degrees only when serialized.
	 */
	private final float[] orientationAngles = new float[3];
	/**
	 * Either the configured fragment class or LivenessRetryFragment; it shows the processing,
	 * verified and retry screens in uiCustomLayout.
	 */
	private BaseFaceLivenessProcessingFragment processingFragment;
	private SensorManager sensorManager;
	/**
	 * Set by the first real core-value change of an attempt and cleared on retry. While true,
	 * face-driven exposure is suppressed and the stage change delay drops from 1000 ms to 300 ms.
	 */
	private boolean coreValueChanged = false;
	/**
	 * True only when the activity was rebuilt from saved state marked Rotated_Screen; it then
	 * skips onboarding and goes straight to the retry screen.
	 */
	private boolean rotatedScreen = false;
	/**
	 * Most recent response, either from the backend or built locally by buildErrorResponse. It is
	 * passed with every client notification and delivered when retries run out.
	 */
	private LivenessResponse lastResponse;
	/**
	 * String resource ids shown on the retry screen. They are saved across recreation so the same
	 * reasons reappear.
	 */
	private int[] lastSessionErrors;
	/**
	 * One-shot flag: after a frame resolution change, onFrame applies the pending exposure step on
	 * the first frame where the preview is ready.
	 */
	boolean pendingFrameAdjust = false;
	/**
	 * Copied from the session's reduceFrameResolution. The first core-value change that sees it
	 * true lowers the resolution and defers its exposure step to onFrame instead of applying it
	 * directly.
	 */
	boolean frameResolutionPending = false;
	/**
	 * cameraOpened and startPending form a handshake. Whichever of camera open and session
	 * creation happens second calls startProcessing, so detection never starts without both.
	 */
	private boolean cameraOpened;
	private boolean startPending;
	LivenessApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FaceSDK.Instance().LOG.d("onCreate");
		// When the intent says permission is missing or no camera exists, onCreate returns before
		// the sensor manager and API client are set, so onResume registers no sensors for this
		// instance.
		Intent intent = getIntent();
		// An intent's extra replaces the SDK-level url. Without either, the fallback below is
		// used.
		String url = FaceSDK.Instance().serviceUrl;
		if (intent != null) {
			if (intent.getStringExtra("serviceUrl") != null)
				url = intent.getStringExtra("serviceUrl");
			if (!intent.getBooleanExtra("PermissionGranted", true)
					|| !intent.getBooleanExtra("AnyCameraAvailable", true)) {
				return;
			}
		}
		// Used only when neither the intent extra nor the SDK provides a service URL.
		if (url == null) {
			url = "https://faceapi.example";
		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// The interceptor is held by a Reference, so get() may yield null; the client then has no
		// interceptor.
		Reference<NetworkInterceptorListener> interceptorReference = FaceSDK.Instance().networkInterceptorRef;
		apiClient = new LivenessApiClient(url);
		if (interceptorReference != null)
			apiClient.networkInterceptorListener = interceptorReference.get();
		// Session creation answers through this callback, and onSessionCreated continues the
		// startup chain.
		apiClient.sessionCallback = this::onSessionCreated;

		cameraFragment.setPreviewSize(1280, 960);
		DeviceMetadataUtil.getMetadataInfo(getApplicationContext());
		// After recreation, the saved attempt count and error ids are restored. A forced
		// stopForRotation then shows the retry screen without checking for an active session,
		// since the rebuilt activity has none yet.
		if (savedInstanceState != null) {
			lastSessionErrors = savedInstanceState.getIntArray("Last_Session_Error");
			videoIndex = savedInstanceState.getInt("Attempts_Count", 1);
			rotatedScreen = savedInstanceState.getBoolean("Rotated_Screen");
			if (rotatedScreen)
				stopForRotation(true, lastSessionErrors);
		}

		if (!rotatedScreen)
			showOnboardingScreen();

		// A custom processing fragment is built by reflection and needs a public no-argument
		// constructor. Any failure is logged and the default LivenessRetryFragment is used
		// instead.
		if (((LivenessConfiguration) cameraConfiguration).getProcessingFragment() != null) {
			try {
				processingFragment = ((LivenessConfiguration) cameraConfiguration).getProcessingFragment().getConstructor().newInstance();
			} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
				FaceSDK.Instance().LOG.e(e);
			}
		}
		if (processingFragment == null)
			processingFragment = new LivenessRetryFragment();

		// Allowing state loss lets the commit go through even if the state was already saved, as
		// can happen during a rotation rebuild.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.uiCustomLayout, processingFragment)
				.commitAllowingStateLoss();

		layoutBinding.faceOverlayLayout.initialize();
		layoutBinding.faceOverlayLayout.setUseBackCameraAsFront(((LivenessConfiguration) cameraConfiguration).isUseBackCameraAsFront());
		layoutBinding.illuminationView.setUseBackCameraAsFront(((LivenessConfiguration) cameraConfiguration).isUseBackCameraAsFront());
		layoutBinding.cameraLayout.setBackgroundColor(layoutBinding.faceOverlayLayout.getOverlayColor());
		// Camera swapping stays off until startProcessing enables it, so the camera cannot be
		// switched before a session is running.
		uiFragment.setCameraSwapButtonEnable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping both callbacks means a network reply arriving after destruction finds no
		// handler and does not touch this activity.
		if (apiClient != null) {
			apiClient.resultCallback = null;
			apiClient.sessionCallback = null;
		}
		// SessionState.sessions is a static list shared with any later instance, so it is emptied
		// here to keep old transactions from matching.
		SessionState.sessions.clear();
	}

	/**
	 * A session error ends the flow at once with that exception. Otherwise a SessionState entry is
	 * registered under the transactionId, and that id then becomes the result of getVideoKey.
	 */
	private void onSessionCreated(LivenessSession livenessSession) {
		if (livenessSession.error != null) {
			notifyResults(new LivenessResponseBuilder().setException(livenessSession.error).build());
			return;
		}

		String transactionId = livenessSession.transactionId;
		SessionState.sessions.add(new SessionState(transactionId));
		controller.session = livenessSession;
		FaceSDK.Instance().setTransactionId(livenessSession.transactionId);
		// The camera is not open yet, so the start is left to onCameraOpened.
		if (!cameraOpened) {
			startPending = true;
			return;
		}
		startProcessing();
	}

	@Override
	protected CameraConfiguration createDefaultConfiguration() {
		return new LivenessConfiguration.Builder().build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null) {
			// Each sensor the device lacks is skipped. Whatever is registered here is unregistered
			// in onPause.
			Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometerSensor != null)
				sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);

			Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (magneticFieldSensor != null)
				sensorManager.registerListener(this, magneticFieldSensor, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so a session that arrives while paused waits for the camera to reopen instead of
		// starting at once.
		cameraOpened = false;
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		SessionState state = SessionState.find(getVideoKey());
		// Nothing else is done unless a started session is still active, which covers paused
		// onboarding, retry screens and cancelled runs.
		if (state == null || !state.active) {
			return;
		}

		FaceSDK.Instance().LOG.d("Called onPause activity");

		videoStatus = 3;
		FaceSDK.Instance().LOG.d("Abort face detector module, pause activity");

		// Detection is aborted and the state marked inactive before the error response is built,
		// so a late backend result for this transaction is ignored.
		controller.abort();
		state = SessionState.find(getVideoKey());
		if (state != null)
			state.active = false;
		FaceSDK.Instance().LOG.d("Stop liveness by pause in background");
		layoutBinding.faceOverlayLayout.stopAnimation();
		layoutBinding.faceOverlayLayout.hideHints();
		layoutBinding.illuminationView.hide();
		// An APPLICATION_INACTIVE response is built off the main thread. The lambda then runs on
		// the main thread and reads the freshly set lastResponse.
		runInBackground(LivenessErrorCode.APPLICATION_INACTIVE, () -> {
			if (canRetry()) {
				FaceSDK.Instance().LOG.d("Show result by application inactive");
				showResults(new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject});
			} else {
				notifyResults(lastResponse);
			}
		});
		completeVideoEncoder();
	}

	@Override
	public void onProcessingTimeout() {
		FaceSDK.Instance().LOG.d("timeout from Core");

		videoStatus = 2;
		super.onProcessingTimeout();
		SessionState state = SessionState.find(getVideoKey());
		if (state != null && state.active) {
			FaceSDK.Instance().LOG.d("Stop liveness");
			layoutBinding.faceOverlayLayout.stopAnimation();
			layoutBinding.faceOverlayLayout.hideHints();
			layoutBinding.illuminationView.hide();
			runInBackground(LivenessErrorCode.PROCESSING_TIMEOUT, () -> {
				if (canRetry()) {
					FaceSDK.Instance().LOG.d("Show result by timeout");
					showResults(new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject});
				} else {
					notifyResults(lastResponse);
				}
			});
		}
		abortOperation(controller.session);
	}

	/**
	 * With force false it acts only on an active session. With force true, used after recreation,
	 * it shows results unconditionally. Empty or missing messages fall back to the generic
	 * environment-and-subject pair.
	 */
	private void stopForRotation(boolean force, int[] errorMessages) {
		if (!force) {
			SessionState state = SessionState.find(getVideoKey());
			if (state == null || !state.active)
				return;
		}

		FaceSDK.Instance().LOG.d("Stop liveness due to rotation");
		layoutBinding.faceOverlayLayout.stopAnimation();
		layoutBinding.faceOverlayLayout.hideHints();
		layoutBinding.illuminationView.hide();
		if (errorMessages == null || errorMessages.length == 0)
			errorMessages = new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject};

		final int[] resultMessages = errorMessages;
		runInBackground(LivenessErrorCode.APPLICATION_INACTIVE, () -> {
			if (canRetry()) {
				FaceSDK.Instance().LOG.d("Show result by application inactive");
				showResults(resultMessages);
			} else {
				notifyResults(lastResponse);
			}
		});
	}

	@Override
	protected void recreateActivity() {
		// While recording, detection is aborted; otherwise capture state is reset. Either way the
		// encoder is finished and, if a session was active, the retry or final path runs.
		if (isStartRecording) {
			FaceSDK.Instance().LOG.d("Abort face detector module");
			controller.abort();
		} else {
			resetCaptureState();
		}
		videoStatus = 3;
		stopForRotation(false, null);
		completeVideoEncoder();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FaceSDK.Instance().LOG.d("onSaveInstanceState = " + getVideoKey());
		// State is saved only when there is something to restore: an earlier rotation or a session
		// that received sessionParams. A fresh screen rebuilds normally.
		if (!rotatedScreen && (controller.session == null || controller.session.sessionParams == null))
			return;

		// Setting this flag makes the next onCreate skip onboarding and force the retry screen.
		outState.putBoolean("Rotated_Screen", true);
		outState.putIntArray("Last_Session_Error", lastSessionErrors);
		outState.putInt("Attempts_Count", videoIndex);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the first three values are copied, matching the x, y and z axes of both sensor
		// types.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.length);
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			System.arraycopy(event.values, 0, magnetometerValues, 0, magnetometerValues.length);

		float[] rotationMatrix = new float[9];
		// The inclination matrix is not needed, so null is passed.
		SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onCameraError(CameraErrorCode errorCode) {
		LivenessErrorCode livenessErrorCode;
		switch (errorCode) {
			case CAMERA_NOT_AVAILABLE:
				livenessErrorCode = LivenessErrorCode.CAMERA_NOT_AVAILABLE;
				break;
			default:
				livenessErrorCode = LivenessErrorCode.CAMERA_NO_PERMISSION;
		}
		lastResponse = new LivenessResponseBuilder().setException(new LivenessErrorException(livenessErrorCode)).build();
		removeUiObservers();
		FaceSDK.Instance().onLivenessCompleted(lastResponse);
		finish();
	}

	@Override
	public void onCameraOpened(boolean hasPermission) {
		super.onCameraOpened(hasPermission);
		cameraOpened = true;
		// This is the second half of the handshake with onSessionCreated: the deferred start runs
		// only if a session actually arrived.
		if (startPending && controller.session != null) {
			startProcessing();
			startPending = false;
		}
	}

	/**
	 * Resets controller and response state first, then calls the base startNewSession directly
	 * rather than this class's override, passing onSessionStarted as the callback.
	 */
	private void startProcessing() {
		uiFragment.setCameraSwapButtonEnable(true);
		ProcessingCallback processingCallback = this::onSessionStarted;
		resetDefaults();
		super.startNewSession(processingCallback);
	}

	private void onSessionStarted(boolean started) {
		// A failed start ends the activity with SESSION_START_FAILED instead of retrying.
		if (!started) {
			LivenessResponse response = new LivenessResponseBuilder()
					.setException(new LivenessErrorException(LivenessErrorCode.SESSION_START_FAILED)).build();
			removeUiObservers();
			FaceSDK.Instance().onLivenessCompleted(response);
			finish();
			return;
		}

		skipFirstFrames = false;
		SessionState state = SessionState.find(getVideoKey());
		if (state != null)
			state.active = true;
		uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.hint_fit2));
		LivenessSession livenessSession = controller.session;
		if (livenessSession == null)
			return;

		// The session's cameraMode is mapped to what the device supports. Modes 1, 2 and 3 need
		// exposure compensation, exposure time and ISO ranges respectively; 2 or 3 fall back to 1
		// when only compensation exists, and anything else becomes 4. For example, cameraMode 3
		// with maxIso 0 but a compensation range of -12 to 12 gives modeType 1.
		RegCameraFragment.CameraState cameraState = cameraFragment.getCameraState();
		int cameraMode = livenessSession.cameraMode;
		// Support is judged by both range ends being non-zero.
		boolean compensationSupported = cameraState.minExposureCompensation != 0
				&& cameraState.maxExposureCompensation != 0;
		int modeType;
		if (cameraMode == 1 && compensationSupported) {
			modeType = 1;
		} else if (cameraMode == 2 && cameraState.currentExposureTime > 0
				&& cameraState.minExposureTime > 0 && cameraState.maxExposureTime > 0) {
			modeType = 2;
		} else if (cameraMode == 3 && cameraState.currentIso > 0
				&& cameraState.minIso > 0 && cameraState.maxIso > 0) {
			modeType = 3;
		} else if ((cameraMode == 2 || cameraMode == 3) && compensationSupported) {
			// requested manual control is unsupported, fall back to exposure compensation
			modeType = 1;
		} else {
			modeType = 4;
		}
		cameraState.modeType = modeType;
		// Consumed by the first core-value change, which then lowers the resolution before
		// adjusting exposure.
		frameResolutionPending = livenessSession.reduceFrameResolution;
	}

	@Override
	protected String getDeviceOrientationJson() {
		if (orientationAngles == null)
			return null;
		JSONObject deviceOrientation = new JSONObject();
		// JSONObject.put rejects NaN and infinite doubles with an exception, so a bad sensor
		// reading yields null rather than a partial object.
		try {
			deviceOrientation.put("yaw", Math.toDegrees(orientationAngles[0]));
			// Pitch is negated, so an angle of -0.5236 rad is sent as pitch 30.0 degrees.
			deviceOrientation.put("pitch", -Math.toDegrees(orientationAngles[1]));
			deviceOrientation.put("roll", Math.toDegrees(orientationAngles[2]));
			return deviceOrientation.toString();
		} catch (Exception e) {
			FaceSDK.Instance().LOG.e(e);
		}
		return null;
	}

	@Override
	public void onCloseClicked() {
		FaceSDK.Instance().LOG.d("Click on close button in liveness activity");
		cancelProcess();
		super.onCloseClicked();
	}

	public void onCancelClicked() {
		FaceSDK.Instance().LOG.d("Click on cancel button in liveness activity");
		cancelProcess();
		super.onCloseClicked();
	}

	public void onRetryClicked() {
		// Exposure experiments, saved errors and the rotation flag are cleared before a new
		// attempt. videoIndex grows by one per retry, which is what canRetry compares with the
		// allowed attempts.
		coreValueChanged = false;
		cameraFragment.getCameraState().resetInitialCameraValues();
		lastSessionErrors = null;
		rotatedScreen = false;
		videoIndex++;
		notifyClient(LivenessProcessStatus.RETRY, lastResponse);
		FaceSDK.Instance().LOG.d("Restart liveness session");
		videoStatus = 0;
		layoutBinding.faceOverlayLayout.reset();
		uiFragment.clearNotificationStatus();
		uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.faceLivenessCameraLayoutPreparingService));
		// A brand-new session is requested; the flow resumes in onSessionCreated.
		sendLivenessRequest();
		// These visibility changes reverse those made by showResults, bringing the camera view
		// back in front of the processing fragment.
		layoutBinding.cameraFrameLayout.setVisibility(View.VISIBLE);
		layoutBinding.uiFrameLayout.setVisibility(View.VISIBLE);
		layoutBinding.uiCustomLayout.setVisibility(View.INVISIBLE);
		if (layoutBinding != null) {
			layoutBinding.faceOverlayLayout.invalidate();
		}
	}

	private void showOnboardingScreen() {
		// When onboarding is skipped, the start button is clicked programmatically below, so the
		// skipped path runs the same start logic.
		final boolean skip = Arrays.asList(((LivenessConfiguration) cameraConfiguration).getSkipStep())
				.contains(LivenessSkipStep.ONBOARDING_STEP);

		SharedPreferences preferences = getSharedPreferences("FaceSDK", Context.MODE_PRIVATE);
		boolean goButtonStateEnabled = preferences.getBoolean("go_button_state", false);
		if (!goButtonStateEnabled)
			preferences.edit().putBoolean("go_button_state", true).apply();

		// Reapplies every onboarding color, font and image whenever the live UI configuration
		// changes. The observer is removed when the user starts or exits.
		final Observer<UiConfiguration> uiConfigurationObserver = configuration -> {
			layoutBinding.startLayout.livenessStartScrollLayout.setBackgroundColor(
					configuration.getColor(
							CustomizationColor.ONBOARDING_SCREEN_BACKGROUND,
							getResources()
					)
			);
			configuration.setImageDrawable(layoutBinding.startLayout.exitBtn, getResources(),
					CustomizationImage.ONBOARDING_SCREEN_CLOSE_BUTTON);

			configuration.setButtonBackground(layoutBinding.startLayout.startBtn, getResources(),
					CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND);
			layoutBinding.startLayout.startBtn.setTextColor(
					configuration.getColor(
							CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_TITLE,
							getResources()
					)
			);

			configuration.setButtonTextFont(CustomizationFont.ONBOARDING_SCREEN_START_BUTTON, this, layoutBinding.startLayout.startBtn);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_TITLE_LABEL, this, layoutBinding.startLayout.headerTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_SUBTITLE_LABEL, this, layoutBinding.startLayout.getReadyTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, layoutBinding.startLayout.illuminationTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, layoutBinding.startLayout.accessoriesTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, layoutBinding.startLayout.cameraLevelTextView);

			layoutBinding.startLayout.headerTextView.setTextColor(
					configuration.getColor(
							CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT,
							getResources()
					)
			);
			layoutBinding.startLayout.getReadyTextView.setTextColor(
					configuration.getColor(
							CustomizationColor.ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT,
							getResources()
					)
			);

			int msgLabelTextColor = configuration.getColor(
					CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT,
					getResources()
			);
			layoutBinding.startLayout.illuminationTextView.setTextColor(msgLabelTextColor);
			layoutBinding.startLayout.accessoriesTextView.setTextColor(msgLabelTextColor);
			layoutBinding.startLayout.cameraLevelTextView.setTextColor(msgLabelTextColor);

			configuration.setImageDrawable(layoutBinding.startLayout.illuminationImageView, getResources(),
					CustomizationImage.ONBOARDING_SCREEN_ILLUMINATION);
			configuration.setImageDrawable(layoutBinding.startLayout.accessoriesImageView, getResources(),
					CustomizationImage.ONBOARDING_SCREEN_ACCESSORIES);
			configuration.setImageDrawable(layoutBinding.startLayout.cameraLevelImageView, getResources(),
					CustomizationImage.ONBOARDING_SCREEN_CAMERA_LEVEL);
		};
		FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, uiConfigurationObserver);

		layoutBinding.startLayout.root.setVisibility(View.VISIBLE);
		// A no-op listener makes the onboarding root clickable, so taps on it are consumed and do
		// not reach views beneath.
		layoutBinding.startLayout.root.setOnClickListener(v -> {
		});
		layoutBinding.startLayout.exitBtn.setOnClickListener(view -> {
			FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(uiConfigurationObserver);
			onCloseClicked();
		});
		layoutBinding.startLayout.startBtn.setOnClickListener(view -> onStartButtonClicked(uiConfigurationObserver, view));
		if (skip)
			layoutBinding.startLayout.startBtn.performClick();
	}

	@Override
	protected void startNewSession(ProcessingCallback processingCallback) {
		throw null;
	}

	@Override
	protected DetectionCoordinator getDetectionCoordinator() {
		return this;
	}

	@Override
	public boolean isFlashLightOn() {
		// When the back camera stands in for the front one, the flash is always reported on.
		if (((LivenessConfiguration) cameraConfiguration).isUseBackCameraAsFront()) {
			return true;
		} else {
			return super.isFlashLightOn();
		}
	}

	/**
	 * Clearing active and resultExpected first means a backend result arriving later returns early
	 * in onLivenessApiResult. Without a stored response, a CANCELLED one is built in the
	 * background and the lambda reads lastResponse only after that build assigned it.
	 */
	private void cancelProcess() {
		FaceSDK.Instance().LOG.d("Cancel process");
		SessionState state = SessionState.find(getVideoKey());
		if (state != null)
			state.active = false;
		state = SessionState.find(getVideoKey());
		if (state != null)
			state.resultExpected = false;
		if (lastResponse != null) {
			notifyResults(lastResponse);
		} else {
			runInBackground(LivenessErrorCode.CANCELLED, () -> notifyResults(lastResponse));
		}
		controller.abort();
	}

	private void notifyResults(LivenessResponse response) {
		// Guards against a second delivery: once the activity is finished, or when there is
		// nothing to deliver, it returns without acting.
		if (finished) {
			FaceSDK.Instance().LOG.d("Notify with results to already finished activity");
			return;
		}

		if (response == null) {
			FaceSDK.Instance().LOG.d("Notify with null response");
			return;
		}

		FaceSDK.Instance().LOG.d("Notify with results, liveness: "
				+ response.getLiveness() + ", error: "
				+ (response.getException() == null ? "no error" : response.getException().getErrorCode()));

		// A pass shows the verified screen and notifies SUCCESS, then finishes after 1000 ms
		// unless the success step is skipped. All other responses, and passes with the step
		// skipped, finish at once.
		if (response.getLiveness() == LivenessStatus.PASSED
				&& !Arrays.asList(((LivenessConfiguration) cameraConfiguration)
				.getSkipStep()).contains(LivenessSkipStep.SUCCESS_STEP)) {
			processingFragment.showVerified();
			notifyClient(LivenessProcessStatus.SUCCESS, response);
			new Handler().postDelayed(() -> finishWithResponse(response), 1000);
			return;
		}

		finishWithResponse(response);
	}

	@Override
	protected String getSessionToken() {
		// The configuration tag wins. The session's tag is used only when the configuration has
		// none, and null is returned when neither exists.
		String sessionToken = ((LivenessConfiguration) cameraConfiguration).getTag();
		LivenessSession livenessSession = controller.session;
		if (sessionToken == null) {
			if (livenessSession == null) {
				return null;
			} else {
				sessionToken = livenessSession.tag;
			}
		}
		return sessionToken;
	}

	@Override
	protected String getVideoKey() {
		// The transactionId keys every SessionState lookup, so lookups made before a session
		// exists pass null.
		LivenessSession livenessSession = controller.session;
		if (livenessSession != null) {
			return livenessSession.transactionId;
		} else {
			return null;
		}
	}

	@Override
	protected int getScenario() {
		// Returns 3 for the PASSIVE liveness type and 1 for every other type.
		return ((LivenessConfiguration) cameraConfiguration).getType() == LivenessType.PASSIVE
				? 3
				: 1;
	}

	@Override
	protected boolean isMetadataAllowed() {
		return ((LivenessConfiguration) cameraConfiguration).isLocationTrackingEnabled();
	}

	@Override
	protected boolean isFrontFlashDisabled() {
		return true;
	}

	@Override
	protected boolean isPreviewActive() {
		// The preview counts as active unless a session explicitly hides it; this gates the
		// illumination view and hold-still restarts.
		return controller == null || controller.session == null || !controller.session.previewHidden;
	}

	@Override
	public void onFrame(byte[] frame) {
		super.onFrame(frame);
		// Runs the exposure step deferred by onCoreValueChanged once, on the first frame after the
		// resized preview is ready. Mode 4 has no exposure step.
		if (pendingFrameAdjust && cameraFragment.isPreviewReady()) {
			pendingFrameAdjust = false;
			switch (cameraFragment.getCameraState().modeType) {
				case 1:
					// Compensation toggles: a non-zero target goes back to 0, while 0 goes to the
					// minimum. With a minimum of -12, successive calls set -12, then 0, then -12,
					// each with auto-exposure locked.
					int compensation = cameraFragment.getCameraState().targetExposureCompensation != 0 ? 0 : cameraFragment.getCameraState().minExposureCompensation;
					cameraFragment.cameraAeLocker(true);
					cameraFragment.getCameraState().targetExposureCompensation = compensation;
					cameraFragment.setExposureCompensation(compensation);
					break;
				case 2:
					adjustExposureTime();
					break;
				case 3:
					adjustIso();
					break;
			}
		}
	}

	/**
	 * This and the next four tuning getters return null; how null is treated is left to the base
	 * class.
	 */
	@Override
	protected Float getNormalTimeout() {
		return null;
	}

	@Override
	protected Float getHoldStillTimeout() {
		return null;
	}

	@Override
	protected Integer getMinBrightness() {
		return null;
	}

	@Override
	protected Float getMinHoldStillFraction() {
		return null;
	}

	@Override
	protected Integer getMessageQueueSize() {
		return null;
	}

	@Override
	protected boolean isVideoRecordingEnabled() {
		// Only SYNCHRONOUS_UPLOAD counts as recording here, although resetDefaults starts
		// recording for any mode other than NOT_UPLOAD.
		return ((LivenessConfiguration) cameraConfiguration).getRecordingProcess() ==
				RecordingProcess.SYNCHRONOUS_UPLOAD;
	}

	@Override
	protected void sendLivenessVideo(VideoEncoder encoder, String videoFilePath, String transactionId, int index) {
		File file = new File(videoFilePath);
		// A missing file is ignored silently.
		if (!file.exists())
			return;

		// In synchronous mode, while the controller is stopped or waiting for video, the file
		// bytes are read on the executor and handed to the controller instead of being uploaded
		// separately.
		if (((LivenessConfiguration) cameraConfiguration).getRecordingProcess() ==
				RecordingProcess.SYNCHRONOUS_UPLOAD && (controller.state.stopped || controller.videoUpload.waiting)) {
			executor.execute(() -> {
				byte[] videoData = FileUtil.readFile(file);
				controller.setVideoData(videoData);
			});
		} else {
			super.sendLivenessVideo(encoder, videoFilePath, transactionId, index);
		}
	}

	@Override
	protected void onVideoEncoded(VideoEncoder encoder, String videoFilePath, int videoIndex, String transactionId, boolean forceUpload) {
		// The passed flag is replaced: upload is forced exactly when the encoder differs from the
		// current videoEncoder, meaning it belongs to an earlier attempt.
		forceUpload = encoder != videoEncoder;
		super.onVideoEncoded(encoder, videoFilePath, videoIndex, transactionId, forceUpload);
	}

	@Override
	protected void onBackPressedAction() {
		// Back press clears the session flags and reports a result itself, after the base back
		// handling runs.
		super.onBackPressedAction();
		cancelOnBack();
		removeUiObservers();
	}

	@Override
	protected void applyFaceExposure(RectF faceRect) {
		// After the first core-value change, face-based exposure metering is skipped so it does
		// not override the manually set exposure.
		if (!coreValueChanged)
			super.applyFaceExposure(faceRect);
	}

	/**
	 * On a new stage, the target sector and overlay stage are updated and frames are ignored for a
	 * while. Detection restarts after 300 ms when core values have changed, otherwise after 1000
	 * ms.
	 */
	public void onStageChanged(int sectorIndex) {
		vibrateOnStep();
		FaceSDK.Instance().LOG.d("Processing state changed");
		layoutBinding.faceOverlayLayout.setFaceHoldStill(false);

		this.turnHeadSector = sectorIndex;
		layoutBinding.faceOverlayLayout.setTargetSector(sectorIndex);
		FaceSDK.Instance().LOG.d("Moved to new stage");
		notifyClient(LivenessProcessStatus.NEXT_STAGE, lastResponse);
		layoutBinding.faceOverlayLayout.setStage(ProcessingStage.eFL_ProcessingStage_Near);
		uiFragment.clearNotificationStatus();
		uiFragment.setCameraSwapButtonEnable(false);

		// frames are skipped until detection restarts below
		skipFirstFrames = true;

		if (coreValueChanged && !isPreviewActive())
			layoutBinding.faceOverlayLayout.restartHoldStill();

		mainHandler.postDelayed(() -> {
			skipFirstFrames = false;
			controller.restartDetection();
		}, coreValueChanged ? 300 : 1_000);
	}

	public void onTargetSectorChanged(int sector) {
		// Hold-still tracking and illumination restart for the new sector, and lastMessage is
		// cleared before the client is told of the sector change.
		layoutBinding.faceOverlayLayout.restartHoldStill();
		layoutBinding.illuminationView.reset();
		FaceSDK.Instance().LOG.d("Target sector changed from " + turnHeadSector + " to " + sector);
		this.turnHeadSector = sector;
		layoutBinding.faceOverlayLayout.setTargetSector(sector);
		lastMessage = null;
		notifyClient(LivenessProcessStatus.SECTOR_CHANGED, lastResponse);
		vibrateOnStep();
	}

	@Override
	public void onCameraSwapClicked() {
		// The swap aborts detection, closes the video and drops the session. resetAfterCameraSwap
		// then requests a new session 300 ms later, and the button stays disabled until
		// startProcessing runs again.
		uiFragment.setCameraSwapButtonEnable(false);
		super.onCameraSwapClicked();
		layoutBinding.faceOverlayLayout.reset();
		uiFragment.clearNotificationStatus();
		uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.faceLivenessCameraLayoutPreparingService));
		controller.abort();
		videoStatus = 3;
		completeVideoEncoder();
		controller.session = null;
		mainHandler.postDelayed(this::resetAfterCameraSwap, 300);
	}

	/**
	 * Mirrors the tail of onRetryClicked without counting an extra attempt.
	 */
	private void resetAfterCameraSwap() {
		videoStatus = 0;
		sendLivenessRequest();
		layoutBinding.cameraFrameLayout.setVisibility(View.VISIBLE);
		layoutBinding.uiFrameLayout.setVisibility(View.VISIBLE);
		layoutBinding.uiCustomLayout.setVisibility(View.INVISIBLE);
		if (layoutBinding != null) {
			layoutBinding.faceOverlayLayout.invalidate();
		}
	}

	public void onCoreValueChanged(int coreValue) {
		RegCameraFragment.CameraState cameraState = cameraFragment.getCameraState();
		// A repeated value is ignored, so each exposure step runs only once per distinct value.
		if (cameraState.coreValue == coreValue) {
			return;
		}

		coreValueChanged = true;
		// The camera's current values are captured as the initial ones before any change, so later
		// steps can return to them.
		cameraFragment.getCameraState().setInitialCameraValues();
		cameraFragment.getCameraState().coreValue = coreValue;
		int modeType = cameraFragment.getCameraState().modeType;
		// A value of -1 undoes all manual control: auto-exposure unlocked, targets cleared,
		// compensation zeroed and the default resolution restored.
		if (coreValue == -1) {
			cameraFragment.cameraAeLocker(false);
			cameraFragment.getCameraState().targetExposureTime = 0;
			cameraFragment.getCameraState().targetIso = 0;
			cameraFragment.setAutoMode();
			if (cameraFragment.getCameraState().targetExposureCompensation != 0) {
				cameraFragment.getCameraState().targetExposureCompensation = 0;
				cameraFragment.setExposureCompensation(0);
			}
			cameraFragment.updateFrameResolutionSizeToMinOrDefault(false);
		} else if (modeType == 1) {
			try {
				// The first change with a pending resolution reduction only lowers the resolution,
				// and onFrame applies the compensation step once the preview is ready.
				if (frameResolutionPending) {
					frameResolutionPending = false;
					cameraFragment.updateFrameResolutionSizeToMinOrDefault(true);
					pendingFrameAdjust = true;
				}
				else {
					int compensation = cameraFragment.getCameraState().targetExposureCompensation != 0 ? 0 : cameraFragment.getCameraState().minExposureCompensation;
					cameraFragment.cameraAeLocker(true);
					cameraFragment.getCameraState().targetExposureCompensation = compensation;
					cameraFragment.setExposureCompensation(compensation);
				}
			} catch (Exception ignored) {
			}
		} else if (modeType == 2) {
			if (frameResolutionPending) {
				frameResolutionPending = false;
				cameraFragment.updateFrameResolutionSizeToMinOrDefault(true);
				pendingFrameAdjust = true;
			}
			else {
				adjustExposureTime();
			}
		} else if (modeType == 3) {
			if (frameResolutionPending) {
				frameResolutionPending = false;
				cameraFragment.updateFrameResolutionSizeToMinOrDefault(true);
				pendingFrameAdjust = true;
			}
			else {
				adjustIso();
			}
		} else if (modeType == 4) {
			// Mode 4 has no manual exposure control, so the only effect is lowering the
			// resolution.
			frameResolutionPending = false;
			cameraFragment.updateFrameResolutionSizeToMinOrDefault(true);
		}

		// Illumination and a fully opaque overlay (alpha 255) are shown only for values 0 through
		// 7. A value of 9, for example, still changes exposure but leaves the overlay unchanged.
		if (coreValue < 0 || coreValue > 7)
			return;

		if (isPreviewActive())
			layoutBinding.illuminationView.show();

		layoutBinding.faceOverlayLayout.setOverlayAlpha(255);
	}

	/**
	 * Cycles exposure time between the minimum and the initial value at the initial ISO. With an
	 * initial value of 20000 and a minimum of 100, the first call sets 100. The next call, if
	 * compensation is 0, sets 20000, and the one after that sets 100 again. A non-zero
	 * compensation in the second case switches to auto mode instead.
	 */
	private void adjustExposureTime() {
		RegCameraFragment.CameraState cameraState = cameraFragment.getCameraState();
		if (cameraState.targetExposureTime == 0 || cameraState.targetExposureTime == cameraState.initialExposureTime) {
			cameraState.targetExposureTime = cameraState.minExposureTime;
			cameraFragment.setExposureTime(cameraState.targetExposureTime);
			cameraFragment.setIso(cameraState.initialIso);
		} else if (cameraState.currentExposureCompensation == 0 && cameraState.initialExposureTime > 0) {
			cameraState.targetExposureTime = cameraState.initialExposureTime;
			cameraFragment.setExposureTime(cameraState.targetExposureTime);
			cameraFragment.setIso(cameraState.initialIso);
		} else {
			cameraFragment.setAutoMode();
			cameraState.targetExposureTime = 0;
			cameraState.targetIso = 0;
		}
	}

	/**
	 * Cycles ISO between the maximum and the minimum at the initial exposure time. With an initial
	 * ISO of 200, a minimum of 100 and a maximum of 1600, the first call sets 1600. The next call
	 * sets 100 if compensation is 0, and the third sees 100 equal to the minimum and sets 1600
	 * again. A non-zero compensation in the second case switches to auto mode.
	 */
	private void adjustIso() {
		RegCameraFragment.CameraState cameraState = cameraFragment.getCameraState();
		if (cameraState.targetIso == 0 || cameraState.targetIso == cameraState.minIso || cameraState.targetIso == cameraState.initialIso) {
			cameraState.targetIso = cameraState.maxIso;
			cameraFragment.setExposureTime(cameraState.initialExposureTime);
			cameraFragment.setIso(cameraState.targetIso);
		} else if (cameraState.currentExposureCompensation == 0) {
			cameraState.targetIso = cameraState.minIso;
			cameraFragment.setExposureTime(cameraState.initialExposureTime);
			cameraFragment.setIso(cameraState.targetIso);
		} else {
			cameraFragment.setAutoMode();
			cameraState.targetExposureTime = 0;
			cameraState.targetIso = 0;
		}
	}

	private void resetDefaults() {
		FaceSDK.Instance().LOG.d("Set up default values");
		// Recording starts for any recording mode other than NOT_UPLOAD.
		isStartRecording = ((LivenessConfiguration) cameraConfiguration).getRecordingProcess() !=
				RecordingProcess.NOT_UPLOAD;
		FaceSDK.Instance().LOG.d("Reset face detection module");
		FaceSDK.Instance().LOG.d("Public reset face detector module");
		controller.state.stopped = false;
		controller.restartDetection();
		controller.stage = ProcessingStage.eFL_ProcessingStage_Normal;
		controller.stageCounter = 0;
		// The stale response and last frame are cleared, so an error response built later in this
		// attempt does not reuse the previous attempt's data or image.
		lastResponse = null;
		FrameBuffer.lastFrame = null;
	}

	public void abortOperation(LivenessSession livenessSession) {
		FaceSDK.Instance().LOG.d("Abort operation called");
		layoutBinding.faceOverlayLayout.stopAnimation();
		layoutBinding.faceOverlayLayout.hideHints();
		layoutBinding.illuminationView.hide();

		// While a synchronous upload still waits for video, the session is left open; it is
		// completed once the video data arrives.
		if (((LivenessConfiguration) cameraConfiguration).getRecordingProcess() ==
				RecordingProcess.SYNCHRONOUS_UPLOAD && (controller.state.stopped || controller.videoUpload.waiting))
			return;

		controller.completeSession(livenessSession);
	}

	/**
	 * Shows the processing screen, then completes the session unless a synchronous upload is still
	 * waiting for video.
	 */
	@Override
	public void onFaceDetectionFinished() {
		super.onFaceDetectionFinished();
		FaceSDK.Instance().LOG.d("face detection finished");
		uiFragment.clearNotificationStatus();
		notifyClient(LivenessProcessStatus.PROCESSING, lastResponse);
		processingFragment.showProcessing();
		LivenessSession livenessSession = controller.session;
		if (((LivenessConfiguration) cameraConfiguration).getRecordingProcess() ==
				RecordingProcess.SYNCHRONOUS_UPLOAD && (controller.state.stopped || controller.videoUpload.waiting)) {
			return;
		}
		controller.completeSession(livenessSession);
	}

	@Override
	public void onFrameProcessingFailed() {
		// A frame processing failure ends the flow without offering a retry.
		notifyResults(new LivenessResponseBuilder()
				.setException(new LivenessErrorException(LivenessErrorCode.PROCESSING_FRAME_FAILED)).build());
	}

	/**
	 * Marks the transaction as awaiting a verdict, re-reads the interceptor, and sends the
	 * detection result, tagged with the session's id and tag, for a liveness check. The callback
	 * captures this result so onLivenessApiResult can check its image.
	 */
	public void onFaceDetectionComplete(FaceDetectionResult result, LivenessSession livenessSession) {
		if (livenessSession == null) {
			FaceSDK.Instance().LOG.d("Skip completion, liveness session is not started");
			return;
		}

		FaceSDK.Instance().LOG.d("face detection complete, public key: " + result.publicKey);
		SessionState state = SessionState.find(getVideoKey());
		if (state != null)
			state.resultExpected = true;
		Reference<NetworkInterceptorListener> interceptorReference = FaceSDK.Instance().networkInterceptorRef;
		if (interceptorReference != null)
			apiClient.networkInterceptorListener = interceptorReference.get();
		apiClient.resultCallback = recognitionResult -> onLivenessApiResult(result, recognitionResult);
		result.transactionId = livenessSession.transactionId;
		result.tag = livenessSession.tag;
		apiClient.checkLiveness(getApplicationContext(), result);
	}

	private void onLivenessApiResult(FaceDetectionResult result, LivenessApiResult apiResult) {
		FaceSDK.Instance().LOG.d("Liveness api callback called");

		// The lookup uses the response's transactionId, not the current session, so a reply for a
		// replaced or cancelled transaction finds its own state and stops here.
		SessionState state = SessionState.find(apiResult.response.getTransactionId());
		if (state != null)
			state.active = false;
		state = SessionState.find(apiResult.response.getTransactionId());
		if (state == null || !state.resultExpected)
			return;

		String transactionId = apiResult.response.getTransactionId();
		// Pairs the verdict with its video. If the encoded file is already stored, it is sent now;
		// otherwise the transaction id is stored under its own key as a marker.
		String pendingVideo = pendingVideos.get(transactionId);
		if (pendingVideo != null) {
			sendLivenessVideo(videoEncoder, pendingVideo, transactionId, videoIndex);
		} else {
			pendingVideos.put(transactionId, transactionId);
		}
		FaceSDK.Instance().LOG.d("Ready to send video: " + transactionId);

		if (finished) {
			FaceSDK.Instance().LOG.d("Activity has already finished");
			return;
		}
		if (result.base64Image == null) {
			FaceSDK.Instance().LOG.d("Base64 image is null");
			return;
		}

		lastResponse = apiResult.response;
		// Orientation locked for capture is released back to the sensor once a verdict arrives.
		if (forcedOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		boolean showResultImmediately = false;
		LivenessResponse response = apiResult.response;
		// A pass, an API call failure or a missing license ends the flow at once, with no retry
		// offered even when attempts remain.
		if (response.getLiveness() == LivenessStatus.PASSED
				|| (response.getException() != null
				&& (response.getException().getErrorCode() == LivenessErrorCode.API_CALL_FAILED
				|| response.getException().getErrorCode() == LivenessErrorCode.NO_LICENSE))) {
			showResultImmediately = true;
		}

		if (showResultImmediately) {
			notifyResults(lastResponse);
			return;
		}

		// Other failures show the retry screen while attempts remain. The backend error code picks
		// which hint ids appear: subject problems, environment problems, both, or too much head
		// turn.
		if (canRetry()) {
			int[] messages = null;
			if (response.getException() != null) {
				LivenessBackendException backendException = response.getException().getUnderlyingException();
				if (backendException != null) {
					LivenessBackendErrorCode errorCode = backendException.getErrorCode();
					// UNDEFINED gives both generic hints. A code missing from the switch, or a
					// response without an exception, leaves messages null, and that null is passed
					// through as is.
					if (errorCode == LivenessBackendErrorCode.UNDEFINED) {
						messages = new int[]{R.string.livenessRetry_text_environment,
								R.string.livenessRetry_text_subject};
					} else {
						switch (errorCode) {
							case ART_MASK_DETECTED:
							case OCCLUSION_DETECTED:
							case MEDICINE_MASK_DETECTED:
							case HEADDRESS_DETECTED:
							case SUNGLASSES_DETECTED:
							case FOREHEAD_GLASSES_DETECTED:
							case SMALL_AGE:
							case HIGH_ASYMMETRY:
							case FACE_OVER_EMOTIONAL:
							case CLOSED_EYES_DETECTED:
							case MOUTH_OPENED:
								messages = new int[]{R.string.livenessRetry_text_subject};
								break;
							case LOW_QUALITY:
							case TRACK_BREAK:
								messages = new int[]{R.string.livenessRetry_text_environment};
								break;
							case NOT_MATCHED:
							case IMAGES_COUNT_LIMIT_EXCEEDED:
							case ELECTRONIC_DEVICE_DETECTED:
							case WRONG_OF:
							case WRONG_VIEW:
								messages = new int[]{R.string.livenessRetry_text_environment,
										R.string.livenessRetry_text_subject};
								break;
							case WRONG_GEO:
								messages = new int[]{R.string.livenessRetry_text_tooMuchTurn};
								break;
						}
					}
				}
			}
			lastSessionErrors = messages;
			showResults(lastSessionErrors);
			return;
		}
		notifyResults(lastResponse);
	}

	/**
	 * Notifies FAILED, clears resultExpected so no verdict is awaited, and swaps the camera
	 * layouts for the processing fragment's result view.
	 */
	private void showResults(int[] lastSessionErrors) {
		if (finished) {
			FaceSDK.Instance().LOG.d("Skip show liveness results when activity has finished");
			return;
		}

		notifyClient(LivenessProcessStatus.FAILED, lastResponse);
		SessionState state = SessionState.find(getVideoKey());
		if (state != null)
			state.resultExpected = false;
		processingFragment.showResults(lastSessionErrors);
		layoutBinding.cameraFrameLayout.setVisibility(View.INVISIBLE);
		layoutBinding.uiFrameLayout.setVisibility(View.INVISIBLE);
		layoutBinding.uiCustomLayout.setVisibility(View.VISIBLE);
	}

	private void onStartButtonClicked(Observer<UiConfiguration> uiConfigurationObserver, View view) {
		notifyClient(LivenessProcessStatus.START, lastResponse);
		layoutBinding.startLayout.root.setVisibility(View.INVISIBLE);
		// The onboarding observer is removed here because onboarding is over once the user starts.
		FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(uiConfigurationObserver);
		sendLivenessRequest();
	}

	private void sendLivenessRequest() {
		notifyClient(LivenessProcessStatus.PREPARING, lastResponse);
		// The session is cleared first, so the token comes only from the configuration and
		// getVideoKey stays null until onSessionCreated sets the new session.
		controller.session = null;
		LivenessRequest livenessRequest = new LivenessRequest(getSessionToken(), FaceSDK.Instance().getTenant(),
				FaceSDK.Instance().getEnv(),
				DeviceMetadataUtil.getDisplayBrightness(getApplicationContext()),
				DeviceMetadataUtil.getBatteryPercentage(getApplicationContext()),
				(LivenessConfiguration) cameraConfiguration);
		apiClient.startSession(getApplicationContext(), livenessRequest);
	}

	private void finishWithResponse(LivenessResponse response) {
		// Observers are removed before the SDK is called and the activity finishes, so no UI
		// update runs on a closing screen.
		removeUiObservers();
		FaceSDK.Instance().onLivenessCompleted(response);
		finish();
	}

	@Override
	protected void removeUiObservers() {
		super.removeUiObservers();
		if (processingFragment != null)
			processingFragment.removeObserver();
	}

	@Override
	protected void onProcessStatus(LivenessProcessStatus status) {
		notifyClient(status, lastResponse);
	}

	/**
	 * Same flag clearing as cancelProcess, but the response goes straight to FaceSDK without the
	 * verified delay, and the activity is not finished here.
	 */
	private void cancelOnBack() {
		FaceSDK.Instance().LOG.d("Cancel process by back button");
		SessionState state = SessionState.find(getVideoKey());
		if (state != null)
			state.active = false;
		state = SessionState.find(getVideoKey());
		if (state != null)
			state.resultExpected = false;
		if (lastResponse != null) {
			FaceSDK.Instance().onLivenessCompleted(lastResponse);
		} else {
			runInBackground(LivenessErrorCode.CANCELLED, () -> FaceSDK.Instance().onLivenessCompleted(lastResponse));
		}
	}

	private boolean canRetry() {
		int attemptsCount = ((LivenessConfiguration) cameraConfiguration).getAttemptsCount();
		// A count of zero or less means unlimited retries. With a count of 3, videoIndex 2 allows
		// a retry and videoIndex 3 does not.
		boolean doesUserCanRetry = attemptsCount <= 0 || videoIndex < attemptsCount;
		FaceSDK.Instance().LOG.d("Do user has ability to retry: " + doesUserCanRetry);
		return doesUserCanRetry;
	}

	/**
	 * Static, so it reads only FaceSDK state; a notification is built and logged even when no
	 * callback is registered.
	 */
	protected static void notifyClient(LivenessProcessStatus status, LivenessResponse message) {
		FaceSDK.Instance().LOG.d("NotifyClient " + status);
		LivenessNotification notification = new LivenessNotification.Builder().create(status, message).build();
		FaceSDK sdk = FaceSDK.Instance();
		sdk.LOG.d("Notify client with notification: status=" + notification.getStatus());

		NotificationCallback notificationCallback = sdk.notificationCallback;
		if (notificationCallback != null)
			notificationCallback.onLivenessNotification(notification);
	}

	/**
	 * Builds the error response on the executor, then runs the action on the main thread via
	 * buildErrorResponse.
	 */
	private void runInBackground(LivenessErrorCode errorCode, Runnable action) {
		executor.execute(() -> buildErrorResponse(errorCode, action));
	}

	private void buildErrorResponse(LivenessErrorCode errorCode, Runnable action) {
		LivenessResponseBuilder builder = new LivenessResponseBuilder();
		String sessionToken = getSessionToken();
		String videoKey = getVideoKey();
		LivenessErrorException errorException = new LivenessErrorException(errorCode);
		Bitmap[] images = null;
		// The last camera frame, if any, is converted from NV21 and rotated by the camera
		// orientation. A 1280 by 960 frame at 270 degrees becomes a 960 by 1280 bitmap attached to
		// the response.
		byte[] buffer = FrameBuffer.lastFrame;
		if (buffer != null) {
			int w = cameraFragment.getFrameWidth();
			int h = cameraFragment.getFrameHeight();
			int orientation = cameraFragment.getCameraOrientation();
			Bitmap frame = CameraUtil.nv21toBitmap(buffer, w, h);
			final Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
			images = new Bitmap[]{frame};
		}
		// lastResponse is assigned before the action is posted, so actions that read it see this
		// response.
		lastResponse = builder
				.setData(sessionToken, videoKey, errorException, images)
				.build();

		mainHandler.post(action);
	}
}
