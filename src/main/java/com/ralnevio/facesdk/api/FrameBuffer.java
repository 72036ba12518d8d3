package com.ralnevio.facesdk.api;

/**
 * The NV21 bytes of the last frame the core processed; the attempt's result image is made from it.
 */
public class FrameBuffer {
    public static volatile byte[] lastFrame;
}
