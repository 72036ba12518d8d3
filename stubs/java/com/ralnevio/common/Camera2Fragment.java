// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it): the camera
// fragment. The camera is a device, so this one only acts as one: two cameras (id 0 back, id 1
// front) that, while the fragment is resumed, open and deliver NV21 frames every 100 ms on the main
// thread, made from the images a test gives (setSourceImages) or a run names (system property
// camera.images, comma-separated image files), in turn; with no image the frames are mid-grey.
package com.ralnevio.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.ralnevio.common.enums.RegCameraType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Camera2Fragment extends RegCameraFragment {
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;
    private static final Size MIN_SIZE = new Size(320, 240);
    private static final long FRAME_INTERVAL_MS = 100;
    private static final long AUTO_EXPOSURE_TIME = 33_333_333L;
    private static final int AUTO_ISO = 100;

    private static List<Bitmap> sourceImages;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int camId = 1;
    private boolean opened;
    private boolean torchOn;
    private int previewWidth;
    private int previewHeight;
    private List<Bitmap> images;
    private int nextImage;
    private final Map<Bitmap, byte[]> frames = new HashMap<>();
    private String framesShape;

    public Camera2Fragment() {
        resetCamera();
    }

    /** The images the cameras see from now on (tests); null goes back to camera.images. */
    public static void setSourceImages(List<Bitmap> images) {
        sourceImages = images;
    }

    public int getNumberOfCameras(Context context) {
        return 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getArguments() != null ? getArguments().getInt("cameraID", 1) : 1;
        camId = id == 0 ? 0 : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(requireContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(this::open);
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        opened = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Tells the host the camera opened; frames follow only with the CAMERA permission. */
    private void open() {
        boolean granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        ((CameraCallbacks) requireActivity()).onCameraOpened(granted);
        if (granted) {
            opened = true;
            handler.postDelayed(this::deliverFrame, FRAME_INTERVAL_MS);
        }
    }

    private void deliverFrame() {
        // a size asked for takes effect with this frame
        cameraState.currentSize = cameraState.targetSize;
        byte[] frame = frameOf(nextSourceImage()).clone();
        cameraState.frameTimeMs = SystemClock.elapsedRealtime();
        handler.postDelayed(this::deliverFrame, FRAME_INTERVAL_MS);
        ((CameraCallbacks) requireActivity()).onFrame(frame);
    }

    private Bitmap nextSourceImage() {
        List<Bitmap> list = sourceImages;
        if (list == null) {
            if (images == null) {
                images = new ArrayList<>();
                String paths = System.getProperty("camera.images");
                for (String path : paths == null ? new String[0] : paths.split(",")) {
                    Bitmap image = BitmapFactory.decodeFile(path.trim());
                    if (image != null) {
                        images.add(image);
                    }
                }
            }
            list = images;
        }
        return list.isEmpty() ? null : list.get(nextImage++ % list.size());
    }

    /** The NV21 frame the open camera makes of an image, kept per image for its size and orientation. */
    private byte[] frameOf(Bitmap image) {
        Size size = cameraState.currentSize;
        String shape = size + "/" + getCameraOrientation();
        if (!shape.equals(framesShape)) {
            frames.clear();
            framesShape = shape;
        }
        byte[] frame = frames.get(image);
        if (frame == null) {
            frame = toNv21(image, size.getWidth(), size.getHeight(), getCameraOrientation());
            frames.put(image, frame);
        }
        return frame;
    }

    /**
     * Scales the image into a width x height NV21 frame (full-range BT.601) the way the sensor sees
     * it: turning the frame clockwise by the orientation gives the image upright again.
     */
    private static byte[] toNv21(Bitmap image, int width, int height, int orientation) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        if (image == null) {
            Arrays.fill(nv21, (byte) 128);
            return nv21;
        }
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] pixels = new int[srcWidth * srcHeight];
        image.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        boolean quarterTurn = orientation == 90 || orientation == 270;
        int uprightWidth = quarterTurn ? height : width;
        int uprightHeight = quarterTurn ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int ux = orientation == 90 ? height - 1 - y : orientation == 180 ? width - 1 - x : orientation == 270 ? y : x;
                int uy = orientation == 90 ? x : orientation == 180 ? height - 1 - y : orientation == 270 ? width - 1 - x : y;
                int color = pixels[(uy * srcHeight / uprightHeight) * srcWidth + ux * srcWidth / uprightWidth];
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                nv21[y * width + x] = (byte) ((77 * r + 150 * g + 29 * b) >> 8);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = width * height + (y / 2) * width + x;
                    nv21[i] = (byte) (((128 * r - 107 * g - 21 * b) >> 8) + 128);
                    nv21[i + 1] = (byte) (((-43 * r - 85 * g + 128 * b) >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /** A newly opened camera: frame size, automatic exposure, torch off. */
    private void resetCamera() {
        cameraState = new CameraState();
        cameraState.currentSize = new Size(FRAME_WIDTH, FRAME_HEIGHT);
        cameraState.targetSize = cameraState.currentSize;
        cameraState.currentExposureTime = AUTO_EXPOSURE_TIME;
        cameraState.currentIso = AUTO_ISO;
        torchOn = false;
    }

    /** Closes the camera and opens the one with the id (0 back, 1 front). */
    public void switchCamera(int cameraId) {
        handler.removeCallbacksAndMessages(null);
        opened = false;
        camId = cameraId;
        if (getArguments() != null) {
            getArguments().putInt("cameraID", cameraId);
        }
        resetCamera();
        if (isResumed()) {
            handler.post(this::open);
        }
    }

    public int getCamId() {
        return camId;
    }

    public RegCameraType getCameraType() {
        return camId == 1 ? RegCameraType.FRONT : RegCameraType.BACK;
    }

    /** @return the sensor orientation in degrees */
    public int getCameraOrientation() {
        return getCameraType() == RegCameraType.FRONT ? 270 : 90;
    }

    /** @return the focal length in mm */
    public float getFocalLength() {
        return getCameraType() == RegCameraType.FRONT ? 2.2f : 4.3f;
    }

    /** @return the f-number */
    public Float getAperture() {
        return getCameraType() == RegCameraType.FRONT ? 2.2f : 1.8f;
    }

    /** @return the horizontal view angle in degrees, from the sensor width (3.6 or 5.6 mm) and the focal length */
    public float getHorizontalViewAngle() {
        float sensorWidth = getCameraType() == RegCameraType.FRONT ? 3.6f : 5.6f;
        return (float) Math.toDegrees(2 * Math.atan(sensorWidth / (2 * getFocalLength())));
    }

    public int getFrameWidth() {
        return FRAME_WIDTH;
    }

    public int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    /** Asks for the minimum frame size (320x240) or the default one (640x480). */
    public void updateFrameResolutionSizeToMinOrDefault(boolean toMinimum) {
        cameraState.targetSize = toMinimum ? MIN_SIZE : new Size(FRAME_WIDTH, FRAME_HEIGHT);
    }

    /** @return whether the camera is open and delivers frames at the size asked for */
    public boolean isPreviewReady() {
        return opened && cameraState.currentSize.equals(cameraState.targetSize);
    }

    /** The preview size to use while the preview view has no size yet. */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        View view = getView();
        return view != null && view.getWidth() > 0 ? view.getWidth() : previewWidth;
    }

    public int getPreviewHeight() {
        View view = getView();
        return view != null && view.getHeight() > 0 ? view.getHeight() : previewHeight;
    }

    /** @return the frame as a buffer, or null when it is not of the frame size */
    public ByteBuffer getByteBuffer(byte[] nv21) {
        return nv21.length == FRAME_WIDTH * FRAME_HEIGHT * 3 / 2 ? ByteBuffer.wrap(nv21) : null;
    }

    public boolean checkIfTorchAvailable() {
        return getCameraType() == RegCameraType.BACK;
    }

    public void flashLight(boolean on) {
        torchOn = on && checkIfTorchAvailable();
    }

    public boolean isFlashLightOn() {
        return torchOn;
    }

    /** Back to automatic exposure time and ISO. */
    public void setAutoMode() {
        cameraState.currentExposureTime = AUTO_EXPOSURE_TIME;
        cameraState.currentIso = AUTO_ISO;
    }

    /** A manual exposure time in nanoseconds, kept within the camera's range. */
    public void setExposureTime(long exposureTime) {
        cameraState.currentExposureTime = Math.max(cameraState.minExposureTime,
                Math.min(cameraState.maxExposureTime, exposureTime));
    }

    /** A manual ISO, kept within the camera's range. */
    public void setIso(int iso) {
        cameraState.currentIso = Math.max(cameraState.minIso, Math.min(cameraState.maxIso, iso));
    }

    /** Exposure compensation in 1/6 EV steps, kept within the camera's range. */
    public void setExposureCompensation(int compensation) {
        cameraState.currentExposureCompensation = Math.max(cameraState.minExposureCompensation,
                Math.min(cameraState.maxExposureCompensation, compensation));
    }

    // The stand-in's frames come at one pace and size and its exposure meters nothing, so these
    // settings of a real camera change nothing here.
    public void setFixedFps(boolean fixedFps) {
    }

    public void setPreviewSizeType(int previewSizeType) {
    }

    public void setIgnorePreviewSizeRatio(boolean ignoreRatio) {
    }

    public void setupFaceExposure(RectF meteringArea, int rotation) {
    }

    public void cameraAeLocker(boolean locked) {
    }
}
