package com.ralnevio.facesdk;

import com.ralnevio.common.customization.CustomUiUtil;

/**
 * Hands taps on the customization layer's views to the activity: "close", "swap" and "light" act
 * like the camera screen's buttons; any other action does nothing.
 */
final class UiEventListener implements CustomUiUtil.Listener {
    private final BaseFaceCaptureActivity activity;

    UiEventListener(BaseFaceCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewClicked(String action) {
        switch (action) {
            case "close":
                activity.onCloseClicked();
                break;
            case "swap":
                activity.onCameraSwapClicked();
                break;
            case "light":
                // The UI fragment's light button shows the new state too, as after its own tap.
                boolean lightOn = !activity.isFlashLightOn();
                activity.uiFragment.onLightButtonClicked(lightOn);
                activity.onLightClicked(lightOn);
                break;
        }
    }
}
