package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.detection.request.OutputImageParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes OutputImageParams into a request's JSON.
 */
public class OutputImageParamsJson {
    /**
     * Puts {"outputImageParams": {"width", "height"}}; an unset side is left out.
     */
    public static void put(JSONObject json, OutputImageParams params) throws JSONException {
        JSONObject value = new JSONObject();
        value.put("width", params.getWidth());
        value.put("height", params.getHeight());
        json.put("outputImageParams", value);
    }
}
