package com.ralnevio.facesdk;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.facesdk.api.ApiClient;
import com.ralnevio.facesdk.callback.ICameraSwitchCallback;
import com.ralnevio.facesdk.callback.LivenessCallback;
import com.ralnevio.facesdk.callback.NotificationCallback;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.FaceSDKVersion;
import com.ralnevio.facesdk.model.results.LivenessResponse;

import org.json.JSONObject;

import java.lang.ref.Reference;

/**
 * Entry point of the SDK, one instance per process.
 */
public final class FaceSDK extends FaceSdkState {
    private static final FaceSDK INSTANCE = new FaceSDK();

    /**
     * The SDK's log, tag "FaceSDK".
     */
    public static final Logger LOG = new Logger();

    /** The liveness service's address; the screen's "serviceUrl" extra replaces it. */
    public String serviceUrl;
    /** The calling app's receiver of the liveness response; cleared once it got one. */
    public LivenessCallback livenessCallback;
    /** Told every step of a liveness check. */
    public NotificationCallback notificationCallback;
    /** Told the camera id after a swap; the default one is used when the app set none. */
    public ICameraSwitchCallback cameraSwitchCallback;
    public ICameraSwitchCallback defaultCameraSwitchCallback;
    public Reference<NetworkInterceptorListener> networkInterceptorRef;
    public Reference<IVideoEncoderCompletion> videoEncoderCompletionRef;
    public Reference<LocalizationCallbacks> localizationCallbackRef;
    /** The screens' language, null for the device's. */
    public String locale;
    public String tenant;
    public String env;

    private final Customization customization = new Customization();

    private FaceSDK() {
    }

    public static FaceSDK Instance() {
        return INSTANCE;
    }

    /**
     * @return Customization the look of the screens, which a caller may post
     */
    public Customization getCustomization() {
        return customization;
    }

    /**
     * @return String the screens' language, null for the device's
     */
    public String getLocale() {
        return locale;
    }

    /**
     * @return String the tenant sent with each session request
     */
    public String getTenant() {
        return tenant;
    }

    /**
     * @return String the environment sent with each session request
     */
    public String getEnv() {
        return env;
    }

    /**
     * @return Reference the app's localization callback, or null
     */
    public Reference<LocalizationCallbacks> getLocalizationCallback() {
        return localizationCallbackRef;
    }

    /**
     * The localization callback's text for the string resource's name when it has one, else the
     * resource's own text.
     */
    public String getRegString(Context context, LocalizationCallbacks localizationCallback, int stringId) {
        if (localizationCallback != null) {
            String text = localizationCallback.getLocalizedString(context.getResources().getResourceEntryName(stringId));
            if (text != null) {
                return text;
            }
        }
        return context.getString(stringId);
    }

    /**
     * @return FaceSDKVersion as the face-processing core reports it, null when it cannot be read
     */
    public FaceSDKVersion getFaceSdkVersion() {
        return FaceSDKVersion.fromJson(ApiClient.getInstance().process(null, ApiClient.VERSION, null, null).body);
    }

    public void setTransactionId(String transactionId) {
        currentSession = transactionId;
    }

    /**
     * Hands the response to the app's callback once and clears the capture state.
     */
    public void onLivenessCompleted(LivenessResponse response) {
        LOG.d("Liveness completed");
        LivenessCallback callback = livenessCallback;
        livenessCallback = null;
        captureInProgress = false;
        currentSession = null;
        release();
        if (callback != null) {
            callback.onLivenessCompleted(response);
        }
    }

    /**
     * The look of the screens: the UiConfiguration (the default one until a caller posts its
     * own) and the customization-layer JSON drawn on the camera screen (none until posted).
     */
    public static final class Customization {
        private final MutableLiveData<UiConfiguration> uiConfiguration =
                new MutableLiveData<>(new UiConfiguration.Builder().build());
        private final MutableLiveData<JSONObject> uiCustomizationLayer = new MutableLiveData<>();

        public MutableLiveData<UiConfiguration> getUiConfigurationLive() {
            return uiConfiguration;
        }

        public MutableLiveData<JSONObject> getUiCustomizationLayer() {
            return uiCustomizationLayer;
        }
    }

    /**
     * Writes to android.util.Log.
     */
    public static final class Logger {
        private static final String TAG = "FaceSDK";

        public void d(String message) {
            Log.d(TAG, message);
        }

        public void e(String message) {
            Log.e(TAG, message);
        }

        public void e(Throwable throwable) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
