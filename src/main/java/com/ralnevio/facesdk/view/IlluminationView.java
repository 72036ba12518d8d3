package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small lamp on the camera screen, shown while the face-processing core checks the face under
 * changed light. With the back camera used as front the screen does not face the user, so the
 * lamp never shows.
 */
public class IlluminationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean useBackCameraAsFront;

    public IlluminationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseBackCameraAsFront(boolean useBackCameraAsFront) {
        this.useBackCameraAsFront = useBackCameraAsFront;
    }

    public void show() {
        if (!useBackCameraAsFront) {
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Starts over for a new target sector: hidden until the core changes the light again.
     */
    public void reset() {
        hide();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(0xFFFFD54F);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.6f, paint);
    }
}
