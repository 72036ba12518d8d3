/*
 * Default camera-screen UI that finds the close, flashlight, swap-camera and hint views in its own
 * layout and recolors them when screen lighting changes. Each view getter stores the view it finds
 * in a field, and the update methods read those fields, doing nothing while a field is null.
 * Colors, fonts and drawables come from uiConfiguration when one is set. Without it, button colors
 * fall back to app resources or white, and the hint text and background are left unchanged.
 * onScreenLightChanged repaints all four views for one lighting mode.
 */
package com.ralnevio.facesdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

public class FaceDefaultUiFragment extends FaceUiFragment {
    private TextView mHintView;
    private View mFlashLightBtn;
    private View mCloseBtn;
    private View mSwapCameraBtn;

    @Override
    @LayoutRes
    protected int getResourceLayoutId() {
        return R.layout.facesdk_fragment_default_ui;
    }

    @Override
    protected View getCloseButton(View fragmentView) {
        // Caching the view here is what lets the update methods reach it; they see null until this
        // getter has run.
        mCloseBtn = fragmentView.findViewById(R.id.exitBtn);
        return mCloseBtn;
    }

    @Override
    protected View getFlashLightButton(View fragmentView) {
        mFlashLightBtn = fragmentView.findViewById(R.id.lightBtn);
        return mFlashLightBtn;
    }

    @Override
    protected TextView getNotificationView(View fragmentView) {
        mHintView = fragmentView.findViewById(R.id.notificationTv);
        return mHintView;
    }

    @Override
    protected View getSwapCameraButton(View fragmentView) {
        mSwapCameraBtn = fragmentView.findViewById(R.id.swapCameraBtn);
        return mSwapCameraBtn;
    }

    @Override
    public void onLightButtonClicked(boolean isLightOn) {
        super.onLightButtonClicked(isLightOn);

        // After the superclass handles the click, the icon is swapped to the on or off drawable
        // matching the new state.
        updateFlashLightButton(isLightOn);
    }

    @Override
    public void onScreenLightChanged(boolean isDarkModeOn) {
        // The close button asks for its own color with forCloseButton true, and the other buttons
        // share one color.
        int topBarColor = getButtonsColor(isDarkModeOn, false);
        int closeBtnColor = getButtonsColor(isDarkModeOn, true);

        // The hint view takes its text color and background from the same mode flag, not from
        // these button colors.
        updateCloseButtonFilterColor(closeBtnColor);
        updateCameraSwapButtonFilterColor(topBarColor);
        updateFlashLightButtonFilterColor(topBarColor);
        updateNotificationTextViewColors(isDarkModeOn);
    }

    protected void updateCameraSwapButtonFilterColor(int filterColor) {
        // Only an ImageButton gets the tint; any other view type is left as it is.
        if (mSwapCameraBtn != null && mSwapCameraBtn instanceof ImageButton) {
            ((ImageButton) mSwapCameraBtn).setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void updateCloseButtonFilterColor(int filterColor) {
        if (mCloseBtn != null && mCloseBtn instanceof ImageButton) {
            ((ImageButton) mCloseBtn).setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void updateFlashLightButton(boolean isFlashLightOn) {
        if (mFlashLightBtn != null && uiConfiguration != null && mFlashLightBtn instanceof ImageButton) {
            Context context = getContext();
            // If the fragment has no context yet, this is skipped and the previous icon stays in
            // place.
            if (context != null) {
                uiConfiguration.setImageDrawable((ImageButton) mFlashLightBtn, getResources(),
                        isFlashLightOn ? CustomizationImage.CAMERA_SCREEN_LIGHT_ON_BUTTON : CustomizationImage.CAMERA_SCREEN_LIGHT_OFF_BUTTON);
            }
        }
    }

    protected void updateFlashLightButtonFilterColor(int filterColor) {
        if (mFlashLightBtn != null && mFlashLightBtn instanceof ImageButton) {
            ((ImageButton) mFlashLightBtn).setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    protected void updateNotificationTextViewBackground(Drawable drawable) {
        if (mHintView == null) {
            return;
        }

        // post queues the change on the view's message queue, so the background is set on the UI
        // thread after this method returns, not immediately.
        mHintView.post(() -> mHintView.setBackground(drawable));
    }

    private Drawable getNotificationBackgroundDrawable(UiConfiguration uiConfiguration, Context context, boolean isDarkOverlay) {
        // Dark mode uses the dark background resource with the front hint background color; light
        // mode uses the white resource with the back hint background color.
        if (isDarkOverlay) {
            return uiConfiguration.getDrawable(ContextCompat.getDrawable(context, R.drawable.facesdk_notification_view_background_dark), getResources(),
                    CustomizationColor.CAMERA_SCREEN_FRONT_HINT_LABEL_BACKGROUND);
        } else {
            return uiConfiguration.getDrawable(ContextCompat.getDrawable(context, R.drawable.facesdk_notification_view_background_white), getResources(),
                    CustomizationColor.CAMERA_SCREEN_BACK_HINT_LABEL_BACKGROUND);
        }
    }

    /**
     * Reads the uiConfiguration field without a null check, so callers need a configuration to be
     * set.
     */
    public Drawable getNotificationBackgroundDrawable(Context context, boolean isDarkOverlay) {
        return getNotificationBackgroundDrawable(uiConfiguration, context, isDarkOverlay);
    }

    protected void updateNotificationTextViewColors(boolean isDarkModeOn) {
        if (uiConfiguration == null) {
            return;
        }

        Context context = getContext();

        // The text color is applied even without a context; only the background depends on having
        // one.
        updateNotificationTextViewTextColor(getNotificationTextColor(isDarkModeOn));

        if (context != null) {
            updateNotificationTextViewBackground(getNotificationBackgroundDrawable(context, isDarkModeOn));
        }
    }

    protected void updateNotificationTextViewTextColor(int textColor) {
        if (mHintView == null) {
            return;
        }

        if (uiConfiguration == null) {
            return;
        }

        // The font is applied together with the color, so every mode change also refreshes the
        // hint typeface.
        uiConfiguration.setTextFont(CustomizationFont.CAMERA_SCREEN_HINT_LABEL, getContext(), mHintView);
        mHintView.setTextColor(textColor);
    }

    private int getNotificationTextColor(UiConfiguration uiConfiguration, boolean isDarkModeOn) {
        // Dark mode uses the front hint text color and light mode uses the back hint text color.
        if (isDarkModeOn) {
            return uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_FRONT_HINT_LABEL_TEXT, getResources());
        } else {
            return uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_BACK_HINT_LABEL_TEXT, getResources());
        }
    }

    public int getNotificationTextColor(boolean isDarkModeOn) {
        return getNotificationTextColor(uiConfiguration, isDarkModeOn);
    }

    /**
     * Without a uiConfiguration, dark mode gives the close and other button resource colors, and
     * light mode gives white to all buttons. With a uiConfiguration, forCloseButton matters only for
     * the check below, so the close button gets the same toolbar tint as the others.
     */
    protected int getButtonsColor(boolean isDarkModeOn, boolean forCloseButton) {
        if (uiConfiguration == null) {
            if (isDarkModeOn) {
                if (forCloseButton) {
                    return getResources().getColor(R.color.facesdk_close_button);
                } else {
                    return getResources().getColor(R.color.facesdk_other_button);
                }
            } else {
                return Color.WHITE;
            }
        }

        // Avoid tinting the other buttons with the close button's color
        if (!forCloseButton) {
            // Example: in dark mode, if the configured light toolbar tint equals
            // R.color.facesdk_close_button, the other buttons get R.color.facesdk_other_button.
            // The close button skips this branch and still gets that tint.
            if (isDarkModeOn) {
                int toolbarLightTint = uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_LIGHT_TOOLBAR_TINT, getResources());
                if (toolbarLightTint == getResources().getColor(R.color.facesdk_close_button)) {
                    return getResources().getColor(R.color.facesdk_other_button);
                }
            }
        }

        // Dark mode reads the light toolbar tint and light mode reads the dark toolbar tint.
        if (isDarkModeOn) {
            return uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_LIGHT_TOOLBAR_TINT, getResources());
        } else {
            return uiConfiguration.getColor(CustomizationColor.CAMERA_SCREEN_DARK_TOOLBAR_TINT, getResources());
        }
    }
}
