// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it): the video
// encoder. No codec here: a video is a plain container of the NV21 frames it was given, a header of
// four big-endian ints (width, height, orientation in degrees, frame count) followed by the frames.
package com.ralnevio.common.video;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoEncoder {
    /** Told the end of an encode. */
    public interface Completion {
        void onEncoded(int status, String outputFile);
    }

    private static final String TAG = "VideoEncoder";

    private final File outputDir;
    private int width;
    private int height;
    private int orientation;
    private Completion completion;
    private File outputFile;
    private RandomAccessFile out;
    private int frameCount;
    private int videoStatus;
    private boolean fixedVideoSize = true;

    /**
     * @param videoRecordingEnabled whether the screen uploads the video as soon as it ends; the
     *                              container is written the same way either way
     * @param outputDir             the folder the videos are written to
     */
    public VideoEncoder(Context context, boolean videoRecordingEnabled, String outputDir) {
        this.outputDir = new File(outputDir);
    }

    /** The frame size and the orientation (degrees) that make the frames upright. */
    public void setVideoSettings(int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    /** Starts a new video file; frames added until {@link #completeEncode} go into it. */
    public void startEncode(Completion completion) {
        this.completion = completion;
        frameCount = 0;
        fixedVideoSize = true;
        outputFile = new File(outputDir, "video_" + System.nanoTime() + ".nv21");
        try {
            outputDir.mkdirs();
            out = new RandomAccessFile(outputFile, "rw");
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(orientation);
            out.writeInt(0);
        } catch (IOException e) {
            Log.e(TAG, "cannot start the video", e);
            close();
        }
    }

    /**
     * Appends a frame to the running video. A frame of another size than the settings' is left
     * out, and the video then no longer counts as fixed size.
     */
    public void addFrame(byte[] nv21) {
        if (out == null) {
            return;
        }
        if (nv21.length != width * height * 3 / 2) {
            fixedVideoSize = false;
            return;
        }
        try {
            out.write(nv21);
            frameCount++;
        } catch (IOException e) {
            Log.e(TAG, "cannot write a frame", e);
            close();
        }
    }

    /** Ends the running video with the given status and hands its file to the completion callback. */
    public void completeEncode(int status) {
        if (completion == null) {
            return;
        }
        videoStatus = status;
        try {
            if (out != null) {
                out.seek(12);
                out.writeInt(frameCount);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot finish the video", e);
        }
        close();
        Completion done = completion;
        completion = null;
        done.onEncoded(status, outputFile.getPath());
    }

    /** Drops the running video: its file is deleted and no completion is reported. */
    public void interruptEncode() {
        close();
        if (completion != null) {
            outputFile.delete();
        }
        completion = null;
    }

    /** @return the status the last video ended with */
    public int getCurrentVideoStatus() {
        return videoStatus;
    }

    /** @return whether every frame of the video had the size of the settings */
    public boolean getIsFixedVideoSize() {
        return fixedVideoSize;
    }

    private void close() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ignored) {
            // nothing more to write
        }
        out = null;
    }
}
