/*
 * Holds the capture screen's views in final fields, set once by the constructor, so the activity
 * reaches each view directly instead of looking it up. startLayout is a binding of its own for a
 * nested part of the screen, so its views are reached through it rather than from here.
 */
package com.ralnevio.facesdk.api;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralnevio.facesdk.view.FaceAreaView;
import com.ralnevio.facesdk.view.IlluminationView;
import com.ralnevio.facesdk.view.animation.AnimationSurfaceView;

/**
 * The views of facesdk_activity_face_capture, as a generated view binding would hold them. root
 * and cameraLayout are the same layout, the root of the screen.
 */
public class FaceCaptureLayoutBinding {
    public final ConstraintLayout root;
    public final AnimationSurfaceView animationSurface;
    public final ConstraintLayout cameraConstraintLayout;
    public final FrameLayout cameraFrameLayout;
    public final ConstraintLayout cameraLayout;
    public final ImageView copyrightLayout;
    public final FaceAreaView faceOverlayLayout;
    public final IlluminationView illuminationView;
    /**
     * A nested binding, so the start layout's own views are reached through this field.
     */
    public final StartLayoutBinding startLayout;
    public final FrameLayout uiCustomLayout;
    /**
     * The customization layout and its back layout are separate views; posted customization
     * content is drawn into them, not into uiFrameLayout.
     */
    public final ConstraintLayout uiCustomizationBackLayout;
    public final ConstraintLayout uiCustomizationLayout;
    public final FrameLayout uiFrameLayout;

    /**
     * Each argument is stored as given, with no null check. Several parameters share a type (four
     * ConstraintLayouts, three FrameLayouts), so swapping two of them compiles but wires the wrong
     * view, and callers must keep this exact order.
     */
    public FaceCaptureLayoutBinding(ConstraintLayout root, AnimationSurfaceView animationSurface,
                                    ConstraintLayout cameraConstraintLayout, FrameLayout cameraFrameLayout,
                                    ConstraintLayout cameraLayout, ImageView copyrightLayout,
                                    FaceAreaView faceOverlayLayout, IlluminationView illuminationView,
                                    StartLayoutBinding startLayout, FrameLayout uiCustomLayout,
                                    ConstraintLayout uiCustomizationBackLayout,
                                    ConstraintLayout uiCustomizationLayout, FrameLayout uiFrameLayout) {
        this.root = root;
        this.animationSurface = animationSurface;
        this.cameraConstraintLayout = cameraConstraintLayout;
        this.cameraFrameLayout = cameraFrameLayout;
        this.cameraLayout = cameraLayout;
        this.copyrightLayout = copyrightLayout;
        this.faceOverlayLayout = faceOverlayLayout;
        this.illuminationView = illuminationView;
        this.startLayout = startLayout;
        this.uiCustomLayout = uiCustomLayout;
        this.uiCustomizationBackLayout = uiCustomizationBackLayout;
        this.uiCustomizationLayout = uiCustomizationLayout;
        this.uiFrameLayout = uiFrameLayout;
    }
}
