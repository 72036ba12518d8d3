package com.ralnevio.facesdk.view.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.ralnevio.facesdk.R;

/**
 * Draws the turn-head animation over the Near-stage oval, which this surface is sized to: the
 * shown sector pulses on a ring along the oval (sector k of n spanning k * 360 / n degrees on,
 * clockwise from the right, as on the overlay), with an arrow from the center towards it when
 * asked.
 */
public class AnimationSurfaceView extends SurfaceView {
    private static final long PULSE_MS = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private ValueAnimator animator;
    private int numSectors;
    private int sector = -1;
    private boolean showArrow;

    public AnimationSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A translucent surface lets the preview show around the drawing.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.facesdk_sector_view_current_sector_fill_active));
    }

    public void setNumSectors(int numSectors) {
        this.numSectors = numSectors;
    }

    /**
     * Pulses the sector; a repeated call for the sector already pulsing keeps its animation. A
     * sector outside the ring shows nothing.
     */
    public void showSector(int sector, boolean showArrow) {
        if (animator != null && sector == this.sector && showArrow == this.showArrow) {
            return;
        }
        stopAnimation();
        if (sector < 0 || sector >= numSectors) {
            return;
        }
        this.sector = sector;
        this.showArrow = showArrow;
        animator = ValueAnimator.ofInt(64, 255).setDuration(PULSE_MS);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> draw((int) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Stops the pulse and clears the surface.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        draw(0);
    }

    /**
     * Stops the pulse and forgets the sector shown.
     */
    public void resetAnimation() {
        stopAnimation();
        sector = -1;
    }

    private void draw(int alpha) {
        SurfaceHolder holder = getHolder();
        // No canvas while the surface does not exist (not laid out or not shown yet).
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (alpha > 0 && sector >= 0) {
            float inset = paint.getStrokeWidth() / 2;
            RectF ring = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            float sweep = 360f / numSectors;
            float start = sector * sweep;
            paint.setAlpha(alpha);
            canvas.drawArc(ring, start, sweep, false, paint);
            if (showArrow) {
                double angle = Math.toRadians(start + sweep / 2);
                float radius = Math.min(ring.width(), ring.height()) / 2;
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                float tipX = ring.centerX() + cos * radius * 0.7f;
                float tipY = ring.centerY() + sin * radius * 0.7f;
                float head = radius * 0.15f;
                arrowPath.reset();
                arrowPath.moveTo(ring.centerX() + cos * radius * 0.3f, ring.centerY() + sin * radius * 0.3f);
                arrowPath.lineTo(tipX, tipY);
                arrowPath.moveTo(tipX - head * (cos - sin), tipY - head * (sin + cos));
                arrowPath.lineTo(tipX, tipY);
                arrowPath.lineTo(tipX - head * (cos + sin), tipY - head * (sin - cos));
                canvas.drawPath(arrowPath, paint);
            }
        }
        holder.unlockCanvasAndPost(canvas);
    }
}
