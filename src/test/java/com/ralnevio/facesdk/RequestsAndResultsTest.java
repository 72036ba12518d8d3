/*
 * Unit tests, run under Robolectric with native graphics so that Bitmap encoding and decoding
 * really work, check how the SDK's request and result types turn into JSON, Base64 and enum
 * values. Each test builds its objects in memory, converts them, and asserts on the output. No
 * state is shared between tests, so they may run in any order.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.request.ImageQualityRange;
import com.ralnevio.facesdk.detection.request.OutputImageParams;
import com.ralnevio.facesdk.detection.response.DetectFacesAttributeResult;
import com.ralnevio.facesdk.detection.response.ImageQualityResult;
import com.ralnevio.facesdk.enums.CustomizationImage;
import com.ralnevio.facesdk.enums.DetectFacesAttribute;
import com.ralnevio.facesdk.enums.ImageQualityCharacteristicName;
import com.ralnevio.facesdk.enums.ImageQualityGroupName;
import com.ralnevio.facesdk.enums.ImageQualityResultStatus;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.model.results.FaceSDKVersion;
import com.ralnevio.facesdk.request.person.ImageUpload;
import com.ralnevio.facesdk.request.person.SearchPersonRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestsAndResultsTest {

    @Test
    public void searchPersonRequestJsonCarriesEverySetField() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        OutputImageParams params = new OutputImageParams();
        params.setWidth(120);
        SearchPersonRequest request = new SearchPersonRequest();
        request.setGroupIdsForSearch(new String[]{"g1", "g2"});
        request.setImageUpload(new ImageUpload(jpeg));
        request.setOutputImageParams(params);
        request.setTag("t1");

        JSONObject json = new JSONObject(request.toJson());

        assertEquals("g2", json.getJSONArray("groupIds").getString(1));
        // detectAll was never set, yet it is written as false, while threshold, also unset, is
        // left out of the JSON entirely.
        assertFalse(json.getBoolean("detectAll"));
        assertFalse(json.has("threshold"));
        assertArrayEquals(jpeg, Base64.decode(json.getJSONObject("image").getString("content"), Base64.DEFAULT));
        JSONObject output = json.getJSONObject("outputImageParams");
        assertEquals(120, output.getInt("width"));
        assertFalse(output.has("height"));
        assertEquals("t1", json.getString("tag"));
    }

    @Test
    public void faceSdkVersionNeedsCoreInfo() {
        // fromJson takes getCore from coreInfo's coreVersion and getCoreMode from its coreMode.
        FaceSDKVersion version = FaceSDKVersion.fromJson("{\"coreInfo\":{\"coreMode\":\"standalone\",\"coreVersion\":\"1.2\"}}");
        assertEquals("1.2", version.getCore());
        assertEquals("standalone", version.getCoreMode());
        // Without a coreInfo object, fromJson returns null rather than a version with empty
        // fields.
        assertNull(FaceSDKVersion.fromJson("{\"other\":{}}"));
    }

    @Test
    public void detectFacesRequestBase64DecodesToTheImage() {
        Bitmap image = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 30, 30));
        DetectFacesRequest request = DetectFacesRequest.qualityICAORequestForImage(image, "t");

        // The request holds the image as Base64 text; decoding it and rebuilding the Bitmap shows
        // that its size and colour survived.
        byte[] bytes = Base64.decode(request.getBase64Image(), Base64.NO_WRAP);
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        assertEquals("QualityICAO", request.getScenario());
        // This factory sets only the scenario name and leaves the configuration null.
        assertNull(request.getConfiguration());
        assertEquals(16, decoded.getWidth());
        assertEquals(8, decoded.getHeight());
        int pixel = decoded.getPixel(8, 4);
        // Each channel is compared within 8 of the painted value, so the check does not depend on
        // the encoding being lossless.
        assertTrue(Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 30) < 8);
    }

    @Test
    public void resultValuesAreRoundedAlike() {
        // Given 0.987 and then 0.1234, getMin is 0.12 and getMax is 0.99, so both bounds come out
        // rounded to two decimals.
        ImageQualityRange range = new ImageQualityRange(0.987, 0.1234);
        assertEquals(0.12, range.getMin(), 0);
        assertEquals(0.99, range.getMax(), 0);
        // The one-value form keeps 0.5678 unrounded as its min, so rounding is only seen with two
        // bounds.
        ImageQualityRange single = new ImageQualityRange(0.5678);
        assertEquals(0.5678, single.getMin(), 0);

        // The name is passed as the text "Sharpness" and comes back as the SHARPNESS enum; the
        // value 42.346 is rounded to 42.35.
        ImageQualityResult result = new ImageQualityResult(ImageQualityGroupName.IMAGE_CHARACTERISTICS,
                "Sharpness", ImageQualityResultStatus.PASSED, range, 42.346);
        assertEquals(42.35, result.getValue(), 0);
        assertEquals(ImageQualityCharacteristicName.SHARPNESS, result.getName());

        // A confidence of 0.3333 rounds to 0.33, while a null confidence stays null instead of
        // becoming 0.
        assertEquals(0.33, new DetectFacesAttributeResult(DetectFacesAttribute.AGE, "30", 0.3333, null).getConfidence(), 0);
        assertNull(new DetectFacesAttributeResult(DetectFacesAttribute.AGE, "30", null, null).getConfidence());
    }

    @Test
    public void enumLookups() {
        assertEquals(CustomizationImage.RETRY_SCREEN_HINT_GEO, CustomizationImage.get("retryScreenHintGeo"));
        assertNull(CustomizationImage.get("RETRY_SCREEN_HINT_GEO"));
        assertEquals(ImageQualityCharacteristicName.EYES_DISTANCE, ImageQualityCharacteristicName.get("EyesDistance"));
        // A null name gives null instead of throwing.
        assertNull(ImageQualityCharacteristicName.get(null));
        // The field name can differ from the constant: CAMERA_NO_PERMISSION reports
        // CAMERA_PERMISSION_DENIED, while CANCELLED reports its own name.
        assertEquals("CAMERA_PERMISSION_DENIED", LivenessErrorCode.CAMERA_NO_PERMISSION.getFieldName());
        assertEquals("CANCELLED", LivenessErrorCode.CANCELLED.getFieldName());
    }
}
