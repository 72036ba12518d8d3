package com.ralnevio.facesdk.api;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of the onboarding screen (the startLayout of facesdk_activity_face_capture), as a
 * generated view binding would hold them.
 */
public class StartLayoutBinding {
    public final ConstraintLayout root;
    public final ImageView accessoriesImageView;
    public final TextView accessoriesTextView;
    public final ImageView cameraLevelImageView;
    public final TextView cameraLevelTextView;
    public final ImageButton exitBtn;
    public final TextView getReadyTextView;
    public final TextView headerTextView;
    public final ImageView illuminationImageView;
    public final TextView illuminationTextView;
    public final ScrollView livenessStartScrollLayout;
    public final Button startBtn;

    public StartLayoutBinding(ConstraintLayout root, ImageView accessoriesImageView, TextView accessoriesTextView,
                              ImageView cameraLevelImageView, TextView cameraLevelTextView, ImageButton exitBtn,
                              TextView getReadyTextView, TextView headerTextView, ImageView illuminationImageView,
                              TextView illuminationTextView, ScrollView livenessStartScrollLayout, Button startBtn) {
        this.root = root;
        this.accessoriesImageView = accessoriesImageView;
        this.accessoriesTextView = accessoriesTextView;
        this.cameraLevelImageView = cameraLevelImageView;
        this.cameraLevelTextView = cameraLevelTextView;
        this.exitBtn = exitBtn;
        this.getReadyTextView = getReadyTextView;
        this.headerTextView = headerTextView;
        this.illuminationImageView = illuminationImageView;
        this.illuminationTextView = illuminationTextView;
        this.livenessStartScrollLayout = livenessStartScrollLayout;
        this.startBtn = startBtn;
    }
}
