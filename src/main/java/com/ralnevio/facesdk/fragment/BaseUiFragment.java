package com.ralnevio.facesdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.facesdk.FaceSDK;

import java.lang.ref.Reference;

/**
 * A screen fragment of the SDK. Its listener is the host activity, and its texts go through the
 * localization callback set on FaceSDK.
 */
public abstract class BaseUiFragment<T extends BaseUiFragment.UiListener> extends Fragment {

    /**
     * What every host activity handles: the fragment's close button.
     */
    public interface UiListener {
        void onCloseClicked();
    }

    /**
     * The host activity, or null when it does not implement UiListener.
     */
    protected T mUiListener;
    protected LocalizationCallbacks localizationCallback;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof UiListener) {
            mUiListener = (T) context;
        }
        Reference<LocalizationCallbacks> localizationCallbackRef = FaceSDK.Instance().getLocalizationCallback();
        if (localizationCallbackRef != null) {
            localizationCallback = localizationCallbackRef.get();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResourceLayoutId(), container, false);
        initUI(view);
        return view;
    }

    /**
     * Wires the close button, when the layout has one, to the listener.
     */
    protected void initUI(@NonNull View view) {
        View closeButton = getCloseButton(view);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                if (mUiListener == null) {
                    FaceSDK.Instance().LOG.e("BaseUiFragment#UiListener interface is not implemented in Activity");
                    return;
                }
                mUiListener.onCloseClicked();
            });
        }
    }

    @LayoutRes
    protected abstract int getResourceLayoutId();

    protected abstract View getCloseButton(View view);
}
