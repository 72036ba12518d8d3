package com.ralnevio.facesdk.api;

import android.graphics.PointF;

import com.ralnevio.facesdk.FaceSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the core's JSON answers.
 */
public class ResponseParser {
    /**
     * @param body {"ovalAreas":[{"center":{"x","y"},"radius":{"x","y"}},..],"numSectors":n}
     * @return the session result, or null for a body that does not parse
     */
    public static SessionResult parseSessionResult(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray ovals = json.getJSONArray("ovalAreas");
            SessionResult result = new SessionResult();
            result.ovalAreas = new ArrayList<>();
            for (int i = 0; i < ovals.length(); i++) {
                JSONObject oval = ovals.getJSONObject(i);
                OvalArea area = new OvalArea();
                area.center = point(oval.getJSONObject("center"));
                area.radius = point(oval.getJSONObject("radius"));
                result.ovalAreas.add(area);
            }
            result.numSectors = json.getInt("numSectors");
            return result;
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
            return null;
        }
    }

    private static PointF point(JSONObject json) throws JSONException {
        return new PointF((float) json.getDouble("x"), (float) json.getDouble("y"));
    }
}
