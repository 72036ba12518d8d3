package com.ralnevio.facesdk.fragment;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.configuration.UiConfiguration;

/**
 * The camera screen's controls: close, light and camera-swap buttons and the hint label. The
 * activity sets them before the fragment's view exists too: every setter keeps its value, and
 * onViewCreated applies the kept values to the views.
 */
public abstract class FaceUiFragment extends BaseUiFragment<FaceUiFragment.FaceUiListener> {

    /**
     * The host activity of the camera screen.
     */
    public interface FaceUiListener extends BaseUiFragment.UiListener {
        void onCameraSwapClicked();

        void onCloseClicked();

        void onLightClicked(boolean lightOn);
    }

    /**
     * The current look of the SDK screens; null until FaceSDK's configuration reaches the view.
     */
    protected UiConfiguration uiConfiguration;

    private View closeButton;
    private View lightButton;
    private View swapCameraButton;
    private TextView notificationView;

    private String notificationText = "";
    private int closeVisibility = View.VISIBLE;
    private int lightVisibility = View.VISIBLE;
    private int swapCameraVisibility = View.VISIBLE;
    private boolean swapCameraEnabled = true;
    private boolean lightOn;
    private RectF ovalRect;

    // A new configuration restyles everything that depends on the light state.
    private final Observer<UiConfiguration> uiConfigObserver = configuration -> {
        uiConfiguration = configuration;
        onLightButtonClicked(lightOn);
    };

    protected abstract View getFlashLightButton(View view);

    protected abstract TextView getNotificationView(View view);

    protected abstract View getSwapCameraButton(View view);

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = getCloseButton(view);
        lightButton = getFlashLightButton(view);
        swapCameraButton = getSwapCameraButton(view);
        notificationView = getNotificationView(view);
        if (lightButton != null) {
            lightButton.setOnClickListener(v -> {
                onLightButtonClicked(!lightOn);
                mUiListener.onLightClicked(lightOn);
            });
        }
        if (swapCameraButton != null) {
            swapCameraButton.setOnClickListener(v -> mUiListener.onCameraSwapClicked());
        }

        setNotificationStatusText(notificationText);
        setCloseButtonVisibility(closeVisibility);
        setLightVisibility(lightVisibility);
        setCameraSwapButtonVisibility(swapCameraVisibility);
        setCameraSwapButtonEnable(swapCameraEnabled);
        if (ovalRect != null) {
            onFaceAreaViewPositionUpdated(ovalRect);
        }
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(getViewLifecycleOwner(), uiConfigObserver);
    }

    public void setNotificationStatusText(String text) {
        notificationText = text;
        if (notificationView != null) {
            notificationView.setText(text);
        }
    }

    public void clearNotificationStatus() {
        setNotificationStatusText("");
    }

    public void setCloseButtonVisibility(int visibility) {
        closeVisibility = visibility;
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }

    public void setLightVisibility(int visibility) {
        lightVisibility = visibility;
        if (lightButton != null) {
            lightButton.setVisibility(visibility);
        }
    }

    public void setCameraSwapButtonVisibility(int visibility) {
        swapCameraVisibility = visibility;
        if (swapCameraButton != null) {
            swapCameraButton.setVisibility(visibility);
        }
    }

    public void setCameraSwapButtonEnable(boolean enabled) {
        swapCameraEnabled = enabled;
        if (swapCameraButton != null) {
            swapCameraButton.setEnabled(enabled);
        }
    }

    /**
     * Sets the light state the light button shows; it does not switch the light itself.
     */
    public void onLightButtonClicked(boolean lightOn) {
        this.lightOn = lightOn;
        onScreenLightChanged(lightOn);
    }

    /**
     * Restyles the controls for the screen light: on means a light overlay behind them.
     */
    public void onScreenLightChanged(boolean lightOn) {
    }

    /**
     * Moves the hint label just below the face oval, given in the overlay's coordinates.
     */
    public void onFaceAreaViewPositionUpdated(RectF ovalRect) {
        this.ovalRect = ovalRect;
        if (notificationView != null) {
            notificationView.setY(ovalRect.bottom);
        }
    }

    public void setScreenBrightness(float brightness) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.screenBrightness = brightness;
            activity.getWindow().setAttributes(attrs);
        }
    }

    public void removeObserver() {
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(uiConfigObserver);
    }
}
