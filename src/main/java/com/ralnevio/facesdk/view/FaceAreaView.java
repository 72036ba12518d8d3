package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.ralnevio.facesdk.SectorAnimationCallback;
import com.ralnevio.facesdk.api.FaceMessage;
import com.ralnevio.facesdk.api.OvalArea;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;

import java.util.List;

/**
 * The camera screen's overlay. It covers everything around the face oval (dark, or white while
 * the screen light is on) and draws the oval's border, the progress along it, the target and
 * current sectors around it in the Near stage, the low-brightness or occlusion hint inside it,
 * and the animation that moves the live face onto the oval.
 * The ovals are the session's two oval areas, the first for the Normal stage, the second for the
 * Near stage. They and the live face rect come in pixels of the upright camera frame. Sector k of
 * n spans k * 360 / n to (k + 1) * 360 / n degrees, clockwise from the right of the oval.
 */
public class FaceAreaView extends View {
    private static final int HINT_NONE = 0;
    private static final int HINT_LOW_BRIGHTNESS = 1;
    private static final int HINT_OCCLUSION = 2;
    private static final int LOW_BRIGHTNESS_HINT_COLOR = 0x66FFD54F;
    private static final int OCCLUSION_HINT_COLOR = 0x66E53935;
    private static final int DEFAULT_OVERLAY_ALPHA = 200;
    private static final long FACE_RECT_ANIMATION_MS = 500;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path overlayPath = new Path();
    private final float strokeWidth;

    private int strokeNormalColor;
    private int strokeActiveColor;
    private int sectorTargetColor;
    private int sectorActiveColor;

    private List<OvalArea> ovalAreas;
    private float scaleX;
    private float scaleY;
    private int previewWidth;
    private int previewHeight;
    private ProcessingStage stage = ProcessingStage.eFL_ProcessingStage_Normal;
    private int numSectors;
    private int targetSector = -1;
    private int currSector = -1;
    private float progress;
    private boolean useBackCameraAsFront;
    private boolean lightOn;
    private boolean overlayTransparent;
    private int overlayAlpha = DEFAULT_OVERLAY_ALPHA;
    private boolean faceHoldStill;
    private int hint = HINT_NONE;
    private int ovalAlpha = 255;
    private ValueAnimator fadeAnimator;
    private ValueAnimator faceAnimator;
    private RectF animatedFaceRect;

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        applyUiConfiguration(new UiConfiguration.Builder().build());
    }

    /**
     * Takes the camera screen's stroke and sector colors.
     */
    public void applyUiConfiguration(UiConfiguration configuration) {
        Resources res = getResources();
        strokeNormalColor = configuration.getColor(CustomizationColor.CAMERA_SCREEN_STROKE_NORMAL, res);
        strokeActiveColor = configuration.getColor(CustomizationColor.CAMERA_SCREEN_STROKE_ACTIVE, res);
        sectorTargetColor = configuration.getColor(CustomizationColor.CAMERA_SCREEN_SECTOR_TARGET, res);
        sectorActiveColor = configuration.getColor(CustomizationColor.CAMERA_SCREEN_SECTOR_ACTIVE, res);
        invalidate();
    }

    /**
     * Back to the start of a capture: screen light off and everything reset() clears.
     */
    public void initialize() {
        lightOn = false;
        reset();
    }

    /**
     * Back to the state before a session: no ovals, sectors, progress, hints or animation, and the
     * default overlay alpha. The light state stays.
     */
    public void reset() {
        stopAnimation();
        resetOvalState();
        ovalAreas = null;
        stage = ProcessingStage.eFL_ProcessingStage_Normal;
        numSectors = 0;
        targetSector = -1;
        currSector = -1;
        progress = 0;
        faceHoldStill = false;
        hint = HINT_NONE;
        overlayAlpha = DEFAULT_OVERLAY_ALPHA;
        invalidate();
    }

    /**
     * With the back camera used as front the screen does not face the user, so the overlay stays
     * dark whatever the light state.
     */
    public void setUseBackCameraAsFront(boolean useBackCameraAsFront) {
        this.useBackCameraAsFront = useBackCameraAsFront;
        invalidate();
    }

    /**
     * Takes the camera's sensor orientation in quarter turns. Everything drawn here comes in the
     * upright frame already, so nothing is turned; this overload keeps View.setRotation(float)
     * from tilting the overlay by as many degrees.
     */
    public void setRotation(int quarterTurns) {
    }

    /**
     * Keeps the session's oval areas and how the frame maps onto the preview.
     */
    public void setOvalAreas(List<OvalArea> ovalAreas, float scaleX, float scaleY, int previewWidth, int previewHeight) {
        this.ovalAreas = ovalAreas;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        invalidate();
    }

    /**
     * The oval in this view's coordinates: the frame is scaled onto the preview, which is centered
     * in the view.
     */
    public static RectF toPreviewRect(FaceAreaView view, OvalArea oval, float scaleX, float scaleY,
                                      int previewWidth, int previewHeight) {
        RectF frameRect = new RectF(oval.center.x - oval.radius.x, oval.center.y - oval.radius.y,
                oval.center.x + oval.radius.x, oval.center.y + oval.radius.y);
        return toViewRect(view, frameRect, scaleX, scaleY, previewWidth, previewHeight);
    }

    private static RectF toViewRect(FaceAreaView view, RectF frameRect, float scaleX, float scaleY,
                                    int previewWidth, int previewHeight) {
        float offsetX = (view.getWidth() - previewWidth) / 2f;
        float offsetY = (view.getHeight() - previewHeight) / 2f;
        return new RectF(frameRect.left * scaleX + offsetX, frameRect.top * scaleY + offsetY,
                frameRect.right * scaleX + offsetX, frameRect.bottom * scaleY + offsetY);
    }

    /**
     * The oval of the current stage in this view's coordinates, or null before a session.
     */
    public RectF getOvalRectF() {
        if (ovalAreas == null) {
            return null;
        }
        OvalArea oval = ovalAreas.get(stage == ProcessingStage.eFL_ProcessingStage_Near ? 1 : 0);
        return toPreviewRect(this, oval, scaleX, scaleY, previewWidth, previewHeight);
    }

    public void setStage(ProcessingStage stage) {
        this.stage = stage;
        invalidate();
    }

    /**
     * Starts the sector ring over for a session: numSectors sectors, none targeted or current.
     */
    public void setupSectors(int numSectors) {
        this.numSectors = numSectors;
        targetSector = -1;
        currSector = -1;
        invalidate();
    }

    public void setNumSectors(int numSectors) {
        this.numSectors = numSectors;
        invalidate();
    }

    public void setTargetSector(int sector) {
        targetSector = sector;
        invalidate();
    }

    public void setCurrSector(int sector) {
        currSector = sector;
        invalidate();
    }

    /**
     * @param progress the share of the attempt done, 0 to 1, drawn along the oval from its top
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFaceHoldStill(boolean faceHoldStill) {
        this.faceHoldStill = faceHoldStill;
        invalidate();
    }

    public void showHoldStill() {
        setFaceHoldStill(true);
    }

    public void hideHoldStill() {
        setFaceHoldStill(false);
    }

    /**
     * Starts holding still over for a new target: the normal border until the next hold-still
     * message.
     */
    public void restartHoldStill() {
        setFaceHoldStill(false);
    }

    public void showLowBrightnessHint() {
        hint = HINT_LOW_BRIGHTNESS;
        invalidate();
    }

    public void hideLowBrightnessHint() {
        if (hint == HINT_LOW_BRIGHTNESS) {
            hideHints();
        }
    }

    public void showOcclusionHint() {
        hint = HINT_OCCLUSION;
        invalidate();
    }

    public void hideOcclusionHint() {
        if (hint == HINT_OCCLUSION) {
            hideHints();
        }
    }

    public void hideHints() {
        hint = HINT_NONE;
        invalidate();
    }

    /**
     * While the light is on the overlay is white, so the screen lights the face.
     */
    public void setLightState(boolean lightOn) {
        this.lightOn = lightOn;
        invalidate();
    }

    public void setBackgroundOverlayTransparent(boolean transparent) {
        overlayTransparent = transparent;
        invalidate();
    }

    public void setOverlayAlpha(int alpha) {
        overlayAlpha = alpha;
        invalidate();
    }

    /**
     * The color drawn around the oval.
     */
    public int getOverlayColor() {
        if (overlayTransparent) {
            return Color.TRANSPARENT;
        }
        return ColorUtils.setAlphaComponent(lightOn && !useBackCameraAsFront ? Color.WHITE : Color.BLACK, overlayAlpha);
    }

    /**
     * Fades the oval's border and progress out, so the sector animation stands out. Repeated
     * calls keep the fade already started.
     */
    public void fadeOut(int durationMs) {
        if (fadeAnimator != null) {
            return;
        }
        fadeAnimator = ValueAnimator.ofInt(ovalAlpha, 0).setDuration(durationMs);
        fadeAnimator.addUpdateListener(animation -> {
            ovalAlpha = (int) animation.getAnimatedValue();
            invalidate();
        });
        fadeAnimator.start();
    }

    /**
     * Shows the oval's border and progress fully again.
     */
    public void resetOvalState() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        ovalAlpha = 255;
        invalidate();
    }

    /**
     * Moves an outline from the live face onto the oval. Without a face rect, MoveCloser grows a
     * smaller copy of the oval and MoveAway shrinks a larger one. The callback is told when the
     * animation ends or is stopped.
     *
     * @return whether the animation started; not before a session has ovals
     */
    public boolean animateFaceRect(RectF faceRect, FaceMessage message, SectorAnimationCallback callback) {
        RectF oval = getOvalRectF();
        if (oval == null) {
            return false;
        }
        RectF from;
        if (faceRect != null) {
            from = toViewRect(this, faceRect, scaleX, scaleY, previewWidth, previewHeight);
        } else {
            float scale = message == FaceMessage.eFL_Message_MoveCloser ? 0.6f : 1.4f;
            from = new RectF(oval);
            from.inset(oval.width() * (1 - scale) / 2, oval.height() * (1 - scale) / 2);
        }
        animatedFaceRect = new RectF(from);
        faceAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(FACE_RECT_ANIMATION_MS);
        faceAnimator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            animatedFaceRect.set(from.left + (oval.left - from.left) * f, from.top + (oval.top - from.top) * f,
                    from.right + (oval.right - from.right) * f, from.bottom + (oval.bottom - from.bottom) * f);
            invalidate();
        });
        faceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                faceAnimator = null;
                animatedFaceRect = null;
                invalidate();
                callback.onAnimationEnd();
            }
        });
        faceAnimator.start();
        return true;
    }

    /**
     * Stops the face-rect animation; its callback is told.
     */
    public void stopAnimation() {
        if (faceAnimator != null) {
            faceAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF oval = getOvalRectF();
        overlayPath.reset();
        overlayPath.setFillType(Path.FillType.EVEN_ODD);
        overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (oval != null) {
            overlayPath.addOval(oval, Path.Direction.CW);
        }
        fillPaint.setColor(getOverlayColor());
        canvas.drawPath(overlayPath, fillPaint);
        if (oval == null) {
            return;
        }

        if (hint != HINT_NONE) {
            fillPaint.setColor(hint == HINT_LOW_BRIGHTNESS ? LOW_BRIGHTNESS_HINT_COLOR : OCCLUSION_HINT_COLOR);
            canvas.drawOval(oval, fillPaint);
        }

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(faceHoldStill ? strokeActiveColor : strokeNormalColor);
        strokePaint.setAlpha(ovalAlpha);
        canvas.drawOval(oval, strokePaint);
        strokePaint.setColor(strokeActiveColor);
        strokePaint.setAlpha(ovalAlpha);
        canvas.drawArc(oval, -90, 360 * progress, false, strokePaint);

        if (stage == ProcessingStage.eFL_ProcessingStage_Near && numSectors > 0) {
            RectF ring = new RectF(oval);
            ring.inset(-3 * strokeWidth, -3 * strokeWidth);
            strokePaint.setStrokeWidth(3 * strokeWidth);
            drawSector(canvas, ring, targetSector, sectorTargetColor);
            drawSector(canvas, ring, currSector, sectorActiveColor);
        }

        if (animatedFaceRect != null) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeActiveColor);
            canvas.drawOval(animatedFaceRect, strokePaint);
        }
    }

    private void drawSector(Canvas canvas, RectF ring, int sector, int color) {
        if (sector < 0 || sector >= numSectors) {
            return;
        }
        float sweep = 360f / numSectors;
        strokePaint.setColor(color);
        canvas.drawArc(ring, sector * sweep, sweep, false, strokePaint);
    }
}
