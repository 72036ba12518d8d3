/*
 * Holds the parameters of a face search across person groups and turns them into a JSON request
 * body. Callers fill it through setters and then call toJson, which writes only the parts that are
 * set and logs any JSON error instead of throwing it.
 */
package com.ralnevio.facesdk.request.person;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.api.OutputImageParamsJson;
import com.ralnevio.facesdk.detection.request.OutputImageParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search person in database request object
 * <p>
 * default: detectAll = false;
 */
public class SearchPersonRequest {

    /**
     * Null leaves groupIds out of the JSON; otherwise each ID is copied into a JSON array in
     * order.
     */
    private String[] groupIdsForSearch;

    private ImageUpload imageUpload;

    private boolean detectAll = false; // default

    /**
     * Null threshold and limit are left out of the output, because org.json removes a key when put
     * is given null.
     */
    private Float threshold;

    private Integer limit;

    private String tag;

    private OutputImageParams outputImageParams;

    public String[] getGroupIdsForSearch() {
        return groupIdsForSearch;
    }

    public ImageUpload getImageUpload() {
        return imageUpload;
    }

    public Integer getLimit() {
        return limit;
    }

    public OutputImageParams getOutputImageParams() {
        return outputImageParams;
    }

    public String getTag() {
        return tag;
    }

    public Float getThreshold() {
        return threshold;
    }

    public boolean isDetectAll() {
        return detectAll;
    }

    public void setDetectAll(boolean detectAll) {
        this.detectAll = detectAll;
    }

    public void setGroupIdsForSearch(String[] groupIdsForSearch) {
        this.groupIdsForSearch = groupIdsForSearch;
    }

    public void setImageUpload(ImageUpload imageUpload) {
        this.imageUpload = imageUpload;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * Set output image settings
     *
     * @param outputImageParams Output image params
     */
    public void setOutputImageParams(OutputImageParams outputImageParams) {
        this.outputImageParams = outputImageParams;
    }

    /**
     * set request tag
     *
     * @param tag string
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * set threshold of person search
     *
     * @param threshold threshold
     */
    public void setThreshold(Float threshold) {
        this.threshold = threshold;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        if (groupIdsForSearch != null) {
            JSONArray groups = new JSONArray();
            for (String g :
                    groupIdsForSearch) {
                groups.put(g);
            }
            // Kept in its own try so that a failure here is logged and the remaining fields are
            // still written.
            try {
                json.put("groupIds", groups);
            } catch (JSONException e) {
                FaceSDK.Instance().LOG.e(e);
            }
        }
        // One try covers all later keys, so a failure logged here leaves the keys after it
        // unwritten. For example groupIds {"a"}, detectAll false, threshold 0.8 and limit null
        // give groupIds ["a"], detectAll false and threshold 0.8, with no limit key.
        try {
            json.put("detectAll", detectAll);
            json.put("threshold", threshold);
            json.put("limit", limit);
            if (imageUpload != null)
                json.put("image", imageUpload.toJsonObject());
            // OutputImageParamsJson adds the output image settings to this same object, only when
            // they were set.
            if (outputImageParams != null)
                OutputImageParamsJson.put(json, outputImageParams);
            String tag = getTag();
            if (tag != null) json.put("tag", tag);
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
        // Returns compact JSON text; a request with nothing set still yields {"detectAll":false}.
        return json.toString();
    }

}
