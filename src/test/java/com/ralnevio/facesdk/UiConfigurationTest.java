/*
 * Tests UiConfiguration, the builder-made set of colours, font sizes and images that is applied to
 * views, against the app's resources in Robolectric. Each test builds a configuration, then asks
 * it for a colour or applies it to a new TextView or ImageView, and compares the result with what
 * a resource or a view default gives. Together they check that explicit settings win over resource
 * defaults and that unparsable input keeps the default.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiConfigurationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void colourResourceIdIsResolvedAndRawColourKept() {
        // Only the retry background is set, so the title label colour falls back to its resource.
        // The long 0xFF00FF00 is opaque pure green, which equals Color.GREEN.
        UiConfiguration configuration = new UiConfiguration.Builder()
                .setColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, 0xFF00FF00L)
                .build();

        // With nothing set, getColor resolves the colour's resource id through res, here
        // facesdk_text.
        assertEquals(res.getColor(R.color.facesdk_text), configuration.getColor(CustomizationColor.RETRY_SCREEN_TITLE_LABEL_TEXT, res));
        assertEquals(Color.GREEN, configuration.getColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, res));
    }

    @Test
    public void setJsonAppliesColoursAndFontSizes() throws Exception {
        // The JSON mixes the accepted and rejected forms: a hex colour, an unparsable colour, a
        // numeric size, a size as a numeric string, and a size that is not a number.
        UiConfiguration configuration = new UiConfiguration.Builder().setJson(new JSONObject(
                "{\"processingScreenTitleColor\":\"#FF0000\",\"retryScreenBackgroundColor\":\"no colour\","
                        + "\"retryScreenTitleLabelFontSize\":21,\"processingScreenFontSize\":\"18\","
                        + "\"cameraScreenHintLabelFontSize\":\"big\"}")).build();

        // "#FF0000" parses to opaque red.
        assertEquals(Color.RED, configuration.getColor(CustomizationColor.PROCESSING_SCREEN_TITLE, res));
        // An unparsable colour keeps the default.
        assertEquals(res.getColor(R.color.facesdk_main_background), configuration.getColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, res));

        // 21 is applied as sp, so the expected pixel size comes from sp() with the current display
        // metrics.
        assertEquals(sp(21), textSizeAfter(configuration, CustomizationFont.RETRY_SCREEN_TITLE_LABEL), 0.01f);
        // The string "18" is still read as a number.
        assertEquals(sp(18), textSizeAfter(configuration, CustomizationFont.PROCESSING_SCREEN), 0.01f);
        // "big" cannot be parsed, so the view keeps the default size of a new TextView.
        assertEquals(new TextView(app).getTextSize(), textSizeAfter(configuration, CustomizationFont.CAMERA_SCREEN_HINT_LABEL), 0.01f);
    }

    @Test
    public void drawableSetByNameWinsOverResourceId() {
        Drawable custom = new ColorDrawable(Color.BLUE);
        // The image is keyed by the enum's string value, not by the enum constant itself.
        UiConfiguration configuration = new UiConfiguration.Builder()
                .setImage(CustomizationImage.ONBOARDING_SCREEN_CLOSE_BUTTON.getValue(), custom)
                .build();

        ImageView named = new ImageView(app);
        // A drawable set by name replaces the one the resource would give.
        configuration.setImageDrawable(named, res, CustomizationImage.ONBOARDING_SCREEN_CLOSE_BUTTON);
        ImageView byResource = new ImageView(app);
        configuration.setImageDrawable(byResource, res, CustomizationImage.ONBOARDING_SCREEN_ILLUMINATION);

        assertSame(custom, named.getDrawable());
        assertNotNull(byResource.getDrawable());
        assertNotSame(custom, byResource.getDrawable());
    }

    /**
     * Converts sp to pixels, because getTextSize reports pixels.
     */
    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, res.getDisplayMetrics());
    }

    /**
     * Uses a new view each time, so only the configuration can have changed its size.
     */
    private float textSizeAfter(UiConfiguration configuration, CustomizationFont font) {
        TextView view = new TextView(app);
        configuration.setTextFont(font, app, view);
        return view.getTextSize();
    }
}
