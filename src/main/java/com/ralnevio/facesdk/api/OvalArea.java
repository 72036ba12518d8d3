package com.ralnevio.facesdk.api;

import android.graphics.PointF;

/**
 * An oval the face should fill, in pixels of the upright camera frame (the frame turned by the
 * session's rotation angle): its center and its horizontal (x) and vertical (y) radius.
 */
public class OvalArea {
    public PointF center;
    public PointF radius;
}
