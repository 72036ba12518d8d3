package com.ralnevio.facesdk.request.person;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An encoded image (e.g. JPEG bytes) sent with a person request.
 */
public class ImageUpload {
    private final byte[] imageData;

    public ImageUpload(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * The bytes go out as one-line base64 under "content".
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("content", Base64.encodeToString(imageData, Base64.NO_WRAP));
        return json;
    }
}
