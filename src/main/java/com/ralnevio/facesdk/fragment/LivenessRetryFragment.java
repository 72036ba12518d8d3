/*
 * Drives the three post-capture liveness screens held in one inflated layout: a processing view, a
 * retry view listing failure hints, and a success view. onCreateView and initUI look up the child
 * views and set localized texts, then initUI subscribes uiConfigObserver to the SDK's live UI
 * configuration, which recolors, refonts and re-images those views on each change. faceSdkError
 * chooses which retry hints are visible from the reported string IDs, and removeObserver ends the
 * subscription. The base class obtains layout containers and buttons through the overridden
 * getters.
 */
package com.ralnevio.facesdk.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

/**
 * Default Fragment class for the processing, 'retry' and success screens of Liveness
 */
public final class LivenessRetryFragment extends BaseFaceLivenessProcessingFragment {
    /**
     * View references shared between the lookup methods and uiConfigObserver; each stays null
     * until onCreateView or initUI assigns it, so the observer relies on those having run first.
     */
    public TextView subjectHint;
    public TextView environmentHint;
    public TextView geoHint;
    public ProgressBar progressBar;
    public View processingLayout;
    public View resultLayout;
    public View verifiedLayout;
    public View cancelButton;
    public TextView processingTitle;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public Button retryButton;
    public ImageButton closeButton;
    public ImageView successImage;

    @Override
    public final void faceSdkError(int[] errorIds) {
        // A null array means the cause is unknown, so all three hint IDs are substituted, which
        // shows every hint, and an error is logged.
        if (errorIds == null) {
            errorIds = new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject, R.string.livenessRetry_text_tooMuchTurn};
            FaceSDK.Instance().LOG.e("Not defined error caught");
        }
        // Each hint is shown only if its own string ID appears in errorIds; for example
        // {R.string.livenessRetry_text_subject} shows the subject hint and hides the environment
        // and turn hints, and an empty array hides all three.
        subjectHint.setVisibility(containsId(errorIds, R.string.livenessRetry_text_subject) ? View.VISIBLE : View.GONE);
        environmentHint.setVisibility(containsId(errorIds, R.string.livenessRetry_text_environment) ? View.VISIBLE : View.GONE);
        geoHint.setVisibility(containsId(errorIds, R.string.livenessRetry_text_tooMuchTurn) ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear scan that returns true on the first match; duplicates in ids make no difference and
     * an empty array gives false.
     */
    private static boolean containsId(int[] ids, int id) {
        for (int value : ids) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }


    /**
     * These getters hand the base class views from the inflated layout by ID; they use the same
     * IDs that initUI reads, so the base class and this class act on the same views.
     */
    @Override
    public final View getCloseButton(View view) {
        return view.findViewById(R.id.exitBtn);
    }

    @Override
    public final View getCancelButton(View view) {
        return view.findViewById(R.id.cancelBtn);
    }

    @Override
    public final View getProcessingLayout(View view) {
        return view.findViewById(R.id.processingLayout);
    }

    @Override
    public final int getResourceLayoutId() {
        return R.layout.facesdk_fragment_liveness_processing;
    }

    @Override
    public final View getRetryButton(View view) {
        return view.findViewById(R.id.retryBtn);
    }

    @Override
    public final View getRetryLayout(View view) {
        return view.findViewById(R.id.resultLayout);
    }

    @Override
    public final View getVerifyLayout(View view) {
        return view.findViewById(R.id.verifiedLayout);
    }

    @Override
    public final void initUI(@NonNull View view) {
        // Base setup runs first, before this screen's own views are looked up and labeled.
        super.initUI(view);

        //Processing screen
        processingLayout = view.findViewById(R.id.processingLayout);
        processingTitle = processingLayout.findViewById(R.id.livenessProgressTv);
        // The processing title may be absent from the layout, so its text is set only when the
        // view is found.
        if (processingTitle != null)
            processingTitle.setText(FaceSDK.Instance().getRegString(view.getContext(), localizationCallback, R.string.livenessProcessing_title_processing));
        //Failed screen
        resultLayout = view.findViewById(R.id.resultLayout);
        TextView noticeLabel = resultLayout.findViewById(R.id.textView);
        // Every label text is resolved through getRegString with the fragment's
        // localizationCallback rather than set from the string resource directly.
        noticeLabel.setText(FaceSDK.Instance().getRegString(view.getContext(), localizationCallback, R.string.livenessRetry_title_tryAgain));
        TextView guidelinesLabel = resultLayout.findViewById(R.id.guidelinesTxt);
        guidelinesLabel.setText(FaceSDK.Instance().getRegString(view.getContext(), localizationCallback, R.string.livenessRetry_text_guidelines));
        subjectHint = resultLayout.findViewById(R.id.subjectTextView);
        subjectHint.setText(FaceSDK.Instance().getRegString(view.getContext(), localizationCallback, R.string.livenessRetry_text_subject));
        TextView environmentHint = resultLayout.findViewById(R.id.environmentTextView);
        environmentHint.setText(FaceSDK.Instance().getRegString(view.getContext(), localizationCallback, R.string.livenessRetry_text_environment));
        TextView geoHint = resultLayout.findViewById(R.id.geoTextView);
        geoHint.setText(FaceSDK.Instance().getRegString(view.getContext(), localizationCallback, R.string.livenessRetry_text_tooMuchTurn));
        retryButton = resultLayout.findViewById(R.id.retryBtn);
        retryButton.setText(FaceSDK.Instance().getRegString(view.getContext(), localizationCallback, R.string.livenessRetry_action_retry));
        closeButton = resultLayout.findViewById(R.id.exitBtn);
        // These refer to the same views as noticeLabel and guidelinesLabel, kept in fields so
        // uiConfigObserver can restyle them.
        titleLabel = resultLayout.findViewById(R.id.textView);
        subtitleLabel = resultLayout.findViewById(R.id.guidelinesTxt);
        //Success screen
        verifiedLayout = view.findViewById(R.id.verifiedLayout);
        successImage = verifiedLayout.findViewById(R.id.image_success);
        //Other
        cancelButton = view.findViewById(R.id.cancelBtn);

        // Registered last, after every field the observer reads has been assigned; with this
        // fragment as lifecycle owner, LiveData delivers the current configuration and later
        // changes only while the fragment is at least started, and removeObserver undoes the
        // registration.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, uiConfigObserver);
    }


    /**
     * Applies one UiConfiguration to all three screens: background colors, text colors, fonts,
     * button backgrounds and drawables, each picked by a customization enum key, so a new
     * configuration value restyles the whole layout at once.
     */
    public final Observer<UiConfiguration> uiConfigObserver = new Observer<UiConfiguration>() {
        @Override
        public void onChanged(UiConfiguration uiConfiguration) {
            // SRC_ATOP tints the spinner's indeterminate drawable with the configured progress
            // color while keeping its shape.
            progressBar.getIndeterminateDrawable().setColorFilter(uiConfiguration.getColor(CustomizationColor.PROCESSING_SCREEN_PROGRESS, getResources()), PorterDuff.Mode.SRC_ATOP);
            if (processingTitle != null)
                processingTitle.setTextColor(uiConfiguration.getColor(CustomizationColor.PROCESSING_SCREEN_TITLE, getResources()));
            uiConfiguration.setTextFont(CustomizationFont.PROCESSING_SCREEN, getContext(), processingTitle);
            processingLayout.setBackgroundColor(uiConfiguration.getColor(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, getResources()));

            resultLayout.setBackgroundColor(uiConfiguration.getColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, getResources()));
            uiConfiguration.setTextImageDrawable(subjectHint, getResources(), CustomizationImage.RETRY_SCREEN_HINT_SUBJECT);
            uiConfiguration.setTextImageDrawable(environmentHint, getResources(), CustomizationImage.RETRY_SCREEN_HINT_ENVIRONMENT);
            uiConfiguration.setTextImageDrawable(geoHint, getResources(), CustomizationImage.RETRY_SCREEN_HINT_GEO);
            uiConfiguration.setButtonBackground(retryButton, getResources(), CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_BACKGROUND);
            retryButton.setTextColor(uiConfiguration.getColor(CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_TITLE, getResources()));
            uiConfiguration.setImageDrawable(closeButton, getResources(), CustomizationImage.RETRY_SCREEN_CLOSE_BUTTON);
            titleLabel.setTextColor(uiConfiguration.getColor(CustomizationColor.RETRY_SCREEN_TITLE_LABEL_TEXT, getResources()));
            subtitleLabel.setTextColor(uiConfiguration.getColor(CustomizationColor.RETRY_SCREEN_SUBTITLE_LABEL_TEXT, getResources()));
            // The hint color is read once and applied to all three hint labels.
            int hintColor = uiConfiguration.getColor(CustomizationColor.RETRY_SCREEN_HINT_LABELS_TEXT, getResources());
            subjectHint.setTextColor(hintColor);
            environmentHint.setTextColor(hintColor);
            geoHint.setTextColor(hintColor);
            uiConfiguration.setTextFont(CustomizationFont.RETRY_SCREEN_TITLE_LABEL, getContext(), titleLabel);
            uiConfiguration.setTextFont(CustomizationFont.RETRY_SCREEN_SUBTITLE_LABEL, getContext(), subtitleLabel);
            uiConfiguration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), subjectHint);
            uiConfiguration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), environmentHint);
            uiConfiguration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), geoHint);
            uiConfiguration.setButtonTextFont(CustomizationFont.RETRY_SCREEN_RETRY_BUTTON, getContext(), retryButton);
            // cancelButton is held as a plain View, so a drawable is set only when the layout
            // actually supplies an ImageButton.
            if (cancelButton instanceof ImageButton) {
                uiConfiguration.setImageDrawable((ImageButton) cancelButton, getResources(), CustomizationImage.PROCESSING_SCREEN_CLOSE_BUTTON);
            }

            verifiedLayout.setBackgroundColor(uiConfiguration.getColor(CustomizationColor.SUCCESS_SCREEN_BACKGROUND, getResources()));
            uiConfiguration.setImageDrawable(successImage, getResources(), CustomizationImage.SUCCESS_SCREEN_IMAGE);
        }
    };

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class is passed straight back without any lookups.
        if (view == null) return null;
        // The hint labels and progress bar are found here, once the base class has returned the
        // inflated view, so faceSdkError and the observer can use them.
        subjectHint = view.findViewById(R.id.subjectTextView);
        environmentHint = view.findViewById(R.id.environmentTextView);
        geoHint = view.findViewById(R.id.geoTextView);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public final void removeObserver() {
        // Passes the same observer instance registered in initUI, since LiveData removes observers
        // by identity.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(uiConfigObserver);
    }
}
