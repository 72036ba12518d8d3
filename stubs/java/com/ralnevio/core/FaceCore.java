package com.ralnevio.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.SystemClock;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native face-processing core (a JNI library in a real build) that
 * com.ralnevio.facesdk.api.ApiClient.process reaches. One session at a time; every answer is
 * computed from the request and the NV21 frames it is given: the ovals from the frame size, the
 * message from the frame's brightness and contrast, the face rect from the pixels that stand out.
 * Coordinates are in the upright frame (the frame turned by the session's rotationAngle).
 * Returns a code (0 = OK) and writes the answer JSON into {@code out}.
 */
public final class FaceCore {
    public static final int VERSION = 1, START_SESSION = 2, PROCESS_FRAME = 3, COMPLETE_SESSION = 4,
            RESTART = 5, ABORT = 6;
    public static final int OK = 0, BAD_REQUEST = 1, NO_SESSION = 2, BAD_FRAME = 3;
    // messages by the ordinal the SDK's FaceMessage uses
    static final int FIT_FACE = 1, MOVE_CLOSER = 3, HOLD_STILL = 5, FOLLOW_ARROW = 7, LOW_BRIGHTNESS = 8;
    /** Good frames needed per half of the progress. */
    static final int FRAMES_PER_HALF = 4;

    private static Session session;

    private static final class Session {
        int width, height, rotation, numSectors, minBrightness, stage, targetSector = -1;
        int lastCoreValue = -1;
        boolean active, turned, finished;
        long startMs, timeoutMs;
        float progress;
        double ovalWidth;
    }

    private FaceCore() {
    }

    public static synchronized int process(ByteBuffer frame, int command, byte[] data, String request,
                                           StringBuilder out) {
        try {
            switch (command) {
                case VERSION:
                    out.append(new JSONObject().put("coreInfo", new JSONObject()
                            .put("coreVersion", "1.0.0").put("coreMode", "standin")));
                    return OK;
                case START_SESSION:
                    return start(new JSONObject(request), out);
                case PROCESS_FRAME:
                    return frame(frame, out);
                case COMPLETE_SESSION:
                    if (session == null) return NO_SESSION;
                    out.append(new JSONObject().put("frameWidth", session.width).put("frameHeight", session.height)
                            .put("rotationAngle", session.rotation).put("progress", session.progress));
                    return OK;
                case RESTART:
                    if (session == null) return NO_SESSION;
                    session.startMs = SystemClock.uptimeMillis();
                    return OK;
                case ABORT:
                    session = null;
                    return OK;
                default:
                    return BAD_REQUEST;
            }
        } catch (JSONException | RuntimeException e) {
            out.setLength(0);
            out.append("{\"error\":\"").append(e.getClass().getSimpleName()).append("\"}");
            return BAD_REQUEST;
        }
    }

    private static boolean quarterTurned(int rotation) {
        return Math.abs(rotation) % 180 == 90;
    }

    private static int start(JSONObject request, StringBuilder out) throws JSONException {
        JSONObject config = request.getJSONObject("config");
        Session s = new Session();
        s.width = config.getInt("frameWidth");
        s.height = config.getInt("frameHeight");
        if (s.width <= 0 || s.height <= 0) return BAD_REQUEST;
        s.rotation = config.optInt("rotationAngle");
        s.active = "active".equals(config.optString("scenario"));
        s.numSectors = s.active ? 8 : 4;
        s.minBrightness = config.optInt("minBrightness", 50);
        s.timeoutMs = config.optLong("normalTimeoutMs", 30_000);
        s.startMs = SystemClock.uptimeMillis();
        // the far oval fills half the upright width with a 4:3 face shape; the near oval 1.3 times that
        float w = quarterTurned(s.rotation) ? s.height : s.width;
        float h = quarterTurned(s.rotation) ? s.width : s.height;
        float rx = Math.min(w * 0.25f, h * 0.3f * 0.75f);
        s.ovalWidth = rx * 2;
        JSONArray ovals = new JSONArray().put(oval(w / 2, h / 2, rx, rx * 4 / 3))
                .put(oval(w / 2, h / 2, rx * 1.3f, rx * 1.3f * 4 / 3));
        session = s;
        out.append(new JSONObject().put("ovalAreas", ovals).put("numSectors", s.numSectors));
        return OK;
    }

    private static JSONObject oval(float cx, float cy, float rx, float ry) throws JSONException {
        return new JSONObject().put("center", new JSONObject().put("x", cx).put("y", cy))
                .put("radius", new JSONObject().put("x", rx).put("y", ry));
    }

    private static int frame(ByteBuffer frame, StringBuilder out) throws JSONException {
        Session s = session;
        if (s == null) return NO_SESSION;
        int pixels = s.width * s.height;
        if (frame == null || frame.remaining() < pixels) return BAD_FRAME;

        // luma statistics over a sample grid of the Y plane
        int base = frame.position(), step = 4;
        long sum = 0, sumSq = 0, n = 0;
        for (int y = 0; y < s.height; y += step) {
            for (int x = 0; x < s.width; x += step) {
                int v = frame.get(base + y * s.width + x) & 0xFF;
                sum += v;
                sumSq += (long) v * v;
                n++;
            }
        }
        double mean = (double) sum / n;
        double std = Math.sqrt(Math.max(0, (double) sumSq / n - mean * mean));

        // the face is taken as the box around the pixels that stand out from the mean
        int left = s.width, top = s.height, right = -1, bottom = -1;
        if (std >= 8) {
            for (int y = 0; y < s.height; y += step) {
                for (int x = 0; x < s.width; x += step) {
                    int v = frame.get(base + y * s.width + x) & 0xFF;
                    if (Math.abs(v - mean) > std) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
        }
        float[] face = right < 0 ? null : upright(s, left, top, right + step, bottom + step);

        int message;
        JSONObject answer = new JSONObject();
        if (mean < s.minBrightness) {
            message = LOW_BRIGHTNESS;
            // 0..7: how dark the frame is, in eighths of the minimum brightness
            int coreValue = (int) (mean * 8 / s.minBrightness);
            if (coreValue != s.lastCoreValue) answer.put("coreValue", coreValue);
            s.lastCoreValue = coreValue;
        } else {
            if (s.lastCoreValue != -1) answer.put("coreValue", -1);
            s.lastCoreValue = -1;
            if (face == null) {
                message = FIT_FACE;
            } else if (face[2] - face[0] < s.ovalWidth * 0.2) {
                message = MOVE_CLOSER;
            } else {
                message = s.stage == 1 ? FOLLOW_ARROW : HOLD_STILL;
                s.progress = Math.min(1f, s.progress + 0.5f / FRAMES_PER_HALF);
            }
        }

        int sector = 0;
        if (face != null) {
            float w = quarterTurned(s.rotation) ? s.height : s.width;
            float h = quarterTurned(s.rotation) ? s.width : s.height;
            double angle = Math.toDegrees(Math.atan2((face[1] + face[3]) / 2 - h / 2, (face[0] + face[2]) / 2 - w / 2));
            sector = (int) (((angle + 360) % 360) / (360.0 / s.numSectors)) % s.numSectors;
        }
        // active liveness: half way the near oval follows, with a head turn to the opposite sector;
        // at three quarters the target moves on by a quarter turn
        if (s.active && s.stage == 0 && s.progress >= 0.5f) {
            s.stage = 1;
            s.targetSector = (sector + s.numSectors / 2) % s.numSectors;
        } else if (s.active && s.stage == 1 && s.progress >= 0.75f && !s.turned) {
            s.turned = true;
            s.targetSector = (s.targetSector + s.numSectors / 4) % s.numSectors;
        }
        s.finished = s.progress >= 1f;

        answer.put("message", message).put("progress", s.progress).put("sector", sector)
                .put("stage", s.stage).put("targetSector", s.targetSector)
                .put("brightness", Math.round(mean)).put("finished", s.finished)
                .put("timeout", !s.finished && SystemClock.uptimeMillis() - s.startMs > s.timeoutMs);
        if (face != null) answer.put("faceRect", new JSONArray().put(face[0]).put(face[1]).put(face[2]).put(face[3]));
        out.append(answer);
        return OK;
    }

    /** Turns a box of the sensor frame into the upright frame, clockwise by the session's rotation. */
    private static float[] upright(Session s, float l, float t, float r, float b) {
        switch ((s.rotation % 360 + 360) % 360) {
            case 90:
                return new float[]{s.height - b, l, s.height - t, r};
            case 180:
                return new float[]{s.width - r, s.height - b, s.width - l, s.height - t};
            case 270:
                return new float[]{t, s.width - r, b, s.width - l};
            default:
                return new float[]{l, t, r, b};
        }
    }
}
