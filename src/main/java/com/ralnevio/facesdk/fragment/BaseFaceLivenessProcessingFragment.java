/*
 * Abstract base for a processing screen that switches between processing, retry and verified
 * layouts. onCreateView inflates the subclass's layout and runs initUI. initUI wires the retry and
 * cancel buttons to the hosting activity and caches the three layouts the subclass returns. The
 * show methods then toggle those cached views, so they rely on initUI having run first.
 */
package com.ralnevio.facesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.LivenessCaptureActivity;

public abstract class BaseFaceLivenessProcessingFragment extends BaseUiFragment<ProcessingFragmentListener> {
    private View processingLayout;
    private View retryLayout;
    private View verifyLayout;

    @Override
    protected void initUI(@NonNull View view) {
        super.initUI(view);

        View retryBtn = getRetryButton(view);
        if (retryBtn != null) {
            // The listener is checked when the button is tapped, not when it is wired, and a
            // non-null listener is cast to LivenessCaptureActivity, so the host must be that
            // activity type.
            retryBtn.setOnClickListener(v -> {
                if (mUiListener == null) {
                    FaceSDK.Instance().LOG.e("BaseUiFragment#UiListener interface is not implemented in Activity");
                    return;
                }
                ((LivenessCaptureActivity) mUiListener).onRetryClicked();
            });
        }

        View cancelBtn = getCancelButton(view);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(v -> {
                if (mUiListener == null) {
                    FaceSDK.Instance().LOG.e("BaseUiFragment#UiListener interface is not implemented in Activity");
                    return;
                }
                ((LivenessCaptureActivity) mUiListener).onCancelClicked();
            });
        }

        // These cached views are what the show methods toggle; if a subclass returns null here,
        // those calls throw.
        processingLayout = getProcessingLayout(view);
        retryLayout = getRetryLayout(view);
        verifyLayout = getVerifyLayout(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getResourceLayoutId(), container, false);

        initUI(view);

        return view;
    }

    protected abstract View getProcessingLayout(View view);

    protected abstract View getRetryButton(View view);

    protected abstract View getCancelButton(View view);

    protected abstract View getRetryLayout(View view);

    protected abstract View getVerifyLayout(View view);

    @LayoutRes
    protected abstract int getResourceLayoutId();

    public void removeObserver() {

    }

    protected abstract void faceSdkError(int[] errorCodes);

    public final void showProcessing() {
        processingLayout.setVisibility(View.VISIBLE);
        // verifyLayout is left unchanged here and in showResults; only showVerified changes it.
        retryLayout.setVisibility(View.INVISIBLE);
    }

    public final void showResults(int[] errorCodes) {
        // The subclass receives the error codes before the retry layout becomes visible.
        faceSdkError(errorCodes);

        processingLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    public final void showVerified() {
        processingLayout.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
        verifyLayout.setVisibility(View.VISIBLE);
    }
}
