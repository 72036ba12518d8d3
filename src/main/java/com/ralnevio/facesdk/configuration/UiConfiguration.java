/*
 * Holds the visual customization for the SDK screens, meaning colors, images, fonts and font sizes
 * keyed by enum values, and applies it to Android views. The Builder starts with default color and
 * image resource IDs and lets callers override them by resource ID, raw value, Drawable, Typeface
 * or JSON; build then hands its maps to the constructor. A color entry is a long that can hold
 * either a resource ID or a literal ARGB value. The apply methods tell these apart by asking
 * Resources for the ID's type name: "color" is resolved, "drawable" is loaded as an image, and an
 * unknown ID is used as a literal color. A Drawable or Typeface set directly is checked before any
 * ID-based entry for the same key.
 */
package com.ralnevio.facesdk.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Read-only view over the maps the Builder filled. Each method does nothing, or returns a
 * fallback, when the key has no entry.
 */
public class UiConfiguration {

    /**
     * Only the low 32 bits of each long are used. For example, 0xFFFF0000L becomes the int -65536,
     * which is opaque red in ARGB form.
     */
    private final HashMap<CustomizationColor, Long> colorValues;
    /**
     * Overrides colorValues in getDrawable and setButtonBackground; getColor does not consult it.
     */
    private final HashMap<CustomizationColor, Drawable> colorDrawables;
    /**
     * Drawable resource IDs for image slots; the Builder constructor fills the defaults.
     */
    private final HashMap<CustomizationImage, Integer> imageResIds;
    /**
     * Keyed by CustomizationImage.getValue() strings rather than the enum, so entries added
     * through setImage(String, Drawable) share slots with enum-based ones. These are checked
     * before imageResIds.
     */
    private final HashMap<String, Drawable> imageDrawables;
    /**
     * Used only when fontTypefaces has no entry for the same key, and an ID of 0 counts as absent.
     */
    private final HashMap<CustomizationFont, Integer> fontResIds;
    private final HashMap<CustomizationFont, Typeface> fontTypefaces;
    /**
     * Applied only when positive. TextView.setTextSize(float) interprets the number as scaled
     * pixels (sp).
     */
    private final HashMap<CustomizationFont, Integer> fontSizes;

    public UiConfiguration(HashMap<CustomizationColor, Long> colorValues, HashMap<CustomizationColor, Drawable> colorDrawables, HashMap<CustomizationImage, Integer> imageResIds, HashMap<String, Drawable> imageDrawables,
                           HashMap<CustomizationFont, Integer> fontResIds, HashMap<CustomizationFont, Typeface> fontTypefaces, HashMap<CustomizationFont, Integer> fontSizes) {
        this.colorValues = colorValues;
        this.colorDrawables = colorDrawables;
        this.imageResIds = imageResIds;
        this.imageDrawables = imageDrawables;
        this.fontResIds = fontResIds;
        this.fontTypefaces = fontTypefaces;
        this.fontSizes = fontSizes;
    }

    /**
     * Returns 0 when no entry exists. A color resource ID is resolved to its color int. A literal
     * color fails the type lookup and is returned as is. Any other resource type, such as a
     * drawable ID, comes back as the raw ID.
     */
    public int getColor(CustomizationColor color, Resources res) {
        Long number = this.colorValues.get(color);
        if (number == null) return 0;
        int customColorValue = number.intValue();
        try {
            // getResourceTypeName throws NotFoundException for a number that is not a resource ID.
            // That exception is how a literal color such as -65536 from
            // Color.parseColor("#FF0000") is recognised.
            String resourceType = res.getResourceTypeName(customColorValue);
            if (resourceType.equals("color")) customColorValue = res.getColor(customColorValue);
        } catch (Resources.NotFoundException ignore) {
        }
        return customColorValue;
    }

    /**
     * @param sourceWhiteDrawable must be a white drawable used for tinting
     **/
    public Drawable getDrawable(Drawable sourceWhiteDrawable, Resources res, CustomizationColor color) {
        // Returns null if either argument is null. Otherwise it returns an override drawable, a
        // drawable resource, or the source tinted with the stored color.
        if (sourceWhiteDrawable != null && res != null) {
            Drawable customDrawable = this.colorDrawables.get(color);
            if (customDrawable != null) return customDrawable;

            Long number = this.colorValues.get(color);
            // With no stored value, the white source is returned untinted.
            if (number == null) return sourceWhiteDrawable;

            int customColor = number.intValue();
            try {
                String resourceType = res.getResourceTypeName(customColor);
                if (resourceType.equals("color")) {
                    customColor = res.getColor(customColor);
                } else if (resourceType.equals("drawable")) {
                    // A drawable resource replaces the source completely, and no tint is applied.
                    return ResourcesCompat.getDrawable(res, customColor, null);
                }
            } catch (Resources.NotFoundException ignore) {
            }

            // DrawableCompat.wrap returns the drawable that must receive the tint. Tinting only
            // works because the source is white, so the tint color shows through unchanged.
            Drawable wrapped = DrawableCompat.wrap(sourceWhiteDrawable);
            DrawableCompat.setTint(wrapped, customColor);
            return wrapped;
        }
        return null;
    }

    /**
     * Follows the same precedence as getDrawable, but changes the button itself: an override
     * drawable, then a drawable resource, then a tint of the button's current background.
     */
    public void setButtonBackground(Button button, Resources res, CustomizationColor color) {
        if (button != null && res != null) {
            Drawable customDrawable = this.colorDrawables.get(color);
            if (customDrawable != null) {
                button.setBackground(customDrawable);
                return;
            }

            Long number = this.colorValues.get(color);
            // Unlike getDrawable, a stored 0 counts as unset here and leaves the background
            // untouched.
            if (number != null && number.longValue() != 0L) {
                int customColor = number.intValue();
                try {
                    String resourceType = res.getResourceTypeName(customColor);
                    if (resourceType.equals("color")) {
                        customColor = res.getColor(customColor);
                    } else if (resourceType.equals("drawable")) {
                        button.setBackground(ResourcesCompat.getDrawable(res, customColor, null));
                        return;
                    }
                } catch (Resources.NotFoundException ignore) {
                }

                // The tint goes onto the drawable returned by wrap, which is set back as the
                // background. A button without a background has nothing to tint.
                if (button.getBackground() != null) {
                    Drawable wrapped = DrawableCompat.wrap(button.getBackground());
                    DrawableCompat.setTint(wrapped, customColor);
                    button.setBackground(wrapped);
                }
            }
        }
    }

    /**
     * Size is applied first when positive. A Typeface entry is used before a font resource ID.
     * Unlike setTextFont, autosizing is left as the button has it.
     */
    public void setButtonTextFont(CustomizationFont font, Context ctx, Button button) {
        if (button != null && ctx != null) {
            Integer size = this.fontSizes.get(font);
            // Zero or negative sizes, which setFontSize accepts, are skipped here.
            if (size != null && size.intValue() > 0) {
                button.setTextSize(size.intValue());
            }

            Typeface tf = this.fontTypefaces.get(font);
            if (tf != null) {
                button.setTypeface(tf);
            } else {
                Integer fontResId = this.fontResIds.get(font);
                if (fontResId != null && fontResId.intValue() != 0) {
                    button.setTypeface(ResourcesCompat.getFont(ctx, fontResId.intValue()));
                }
            }

        }
    }

    /**
     * Looks for a string-keyed drawable from setImage first, then a resource ID. An ID that fails
     * to load is swallowed, so the view keeps its current image.
     */
    public void setImageDrawable(ImageView view, Resources res, CustomizationImage image) {
        if (view != null && res != null && image != null) {
            Drawable customDrawable = this.imageDrawables.get(image.getValue());
            if (customDrawable != null) {
                view.setImageDrawable(customDrawable);
                return;
            }

            Integer imageResId = this.imageResIds.get(image);
            // A missing entry and an ID of 0 both mean there is nothing to load.
            int resId = imageResId == null ? 0 : imageResId.intValue();
            if (resId != 0) {
                try {
                    view.setImageDrawable(ResourcesCompat.getDrawable(res, resId, null));
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Size is applied first, only when positive, then the typeface: a Typeface entry before a
     * resource font. A resource font that fails to load is ignored, leaving the current typeface.
     */
    public void setTextFont(CustomizationFont font, Context ctx, TextView view) {
        if (view != null && ctx != null) {
            Integer size = this.fontSizes.get(font);
            if (size != null && size.intValue() > 0) {
                // On API 26 and later, autosizing is turned off, since it would otherwise override
                // the fixed size set next.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    view.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE);
                }
                view.setTextSize(size.intValue());
            }

            Typeface fontType = this.fontTypefaces.get(font);
            if (fontType != null) {
                view.setTypeface(fontType);
            } else {
                Integer fontResId = this.fontResIds.get(font);
                int resId = fontResId == null ? 0 : fontResId;
                if (resId != 0) {
                    try {
                        view.setTypeface(ResourcesCompat.getFont(ctx, resId));
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    /**
     * Places the image above the text, in the top slot of setCompoundDrawablesWithIntrinsicBounds.
     * Passing null for left, right and bottom clears any drawables already in those positions.
     */
    public void setTextImageDrawable(TextView view, Resources res, CustomizationImage image) {
        if (view != null && res != null && image != null) {
            Drawable customDrawable = this.imageDrawables.get(image.getValue());
            if (customDrawable != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, customDrawable, null, null);
                return;
            }

            Integer imageResId = this.imageResIds.get(image);
            int resId = imageResId == null ? 0 : imageResId.intValue();
            if (resId != 0) {
                try {
                    view.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(res, resId, null), null, null);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Same lookup as the ImageView overload. This overload is chosen when the argument's static
     * type is ImageButton.
     */
    public void setImageDrawable(ImageButton button, Resources res, CustomizationImage image) {
        if (button != null && res != null && image != null) {
            Drawable customDrawable = this.imageDrawables.get(image.getValue());
            if (customDrawable != null) {
                button.setImageDrawable(customDrawable);
                return;
            }

            Integer imageResId = this.imageResIds.get(image);
            int resId = imageResId == null ? 0 : imageResId.intValue();
            if (resId != 0) {
                try {
                    button.setImageDrawable(ResourcesCompat.getDrawable(res, resId, null));
                } catch (Exception ignore) {
                }
            }
        }
    }


    /**
     * Collects customization into seven maps. Each setter overwrites any earlier value for its
     * key, so the last call for a key wins, including calls made after setJson.
     */
    public static final class Builder {
        private final HashMap<CustomizationColor, Long> colorValues;
        private final HashMap<CustomizationColor, Drawable> colorDrawables;
        private final HashMap<CustomizationImage, Integer> imageResIds;
        private final HashMap<String, Drawable> imageDrawables;
        private final HashMap<CustomizationFont, Integer> fontResIds;
        private final HashMap<CustomizationFont, Typeface> fontTypefaces;
        private final HashMap<CustomizationFont, Integer> fontSizes;
        public Builder() {
            super();
            this.colorValues = new HashMap<>();
            this.colorDrawables = new HashMap<>();
            this.imageResIds = new HashMap<>();
            this.imageDrawables = new HashMap<>();
            this.fontResIds = new HashMap<>();
            this.fontTypefaces = new HashMap<>();
            this.fontSizes = new HashMap<>();
            // Defaults are resource IDs of mixed types. The entries pointing at R.drawable (button
            // and hint-label backgrounds) are loaded as drawables by getDrawable and
            // setButtonBackground, while getColor returns those IDs unresolved.
            this.setColor(CustomizationColor.ONBOARDING_SCREEN_BACKGROUND, R.color.facesdk_main_background);
            this.setColor(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND, R.drawable.facesdk_button_drawable);
            this.setColor(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_TITLE, android.R.color.white);
            this.setColor(CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, R.color.facesdk_text);
            this.setColor(CustomizationColor.ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT, R.color.facesdk_text);
            this.setColor(CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT, R.color.facesdk_text);
            this.setColor(CustomizationColor.CAMERA_SCREEN_STROKE_NORMAL, R.color.facesdk_overlay_border_default);
            this.setColor(CustomizationColor.CAMERA_SCREEN_STROKE_ACTIVE, R.color.facesdk_overlay_border_active);
            this.setColor(CustomizationColor.CAMERA_SCREEN_SECTOR_TARGET, R.color.facesdk_sector_view_target_sector_fill);
            this.setColor(CustomizationColor.CAMERA_SCREEN_SECTOR_ACTIVE, R.color.facesdk_sector_view_current_sector_fill_active);
            this.setColor(CustomizationColor.CAMERA_SCREEN_FRONT_HINT_LABEL_BACKGROUND, R.drawable.facesdk_notification_view_background_dark);
            this.setColor(CustomizationColor.CAMERA_SCREEN_FRONT_HINT_LABEL_TEXT, R.color.facesdk_notification_view_text_color_light_on);
            this.setColor(CustomizationColor.CAMERA_SCREEN_BACK_HINT_LABEL_BACKGROUND, R.drawable.facesdk_notification_view_background_white);
            this.setColor(CustomizationColor.CAMERA_SCREEN_BACK_HINT_LABEL_TEXT, R.color.facesdk_notification_view_text_color_light_off);
            this.setColor(CustomizationColor.CAMERA_SCREEN_LIGHT_TOOLBAR_TINT, R.color.facesdk_close_button);
            this.setColor(CustomizationColor.CAMERA_SCREEN_DARK_TOOLBAR_TINT, android.R.color.white);
            this.setColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, R.color.facesdk_main_background);
            this.setColor(CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_BACKGROUND, R.drawable.facesdk_button_drawable);
            this.setColor(CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_TITLE, android.R.color.white);
            this.setColor(CustomizationColor.RETRY_SCREEN_TITLE_LABEL_TEXT, R.color.facesdk_text);
            this.setColor(CustomizationColor.RETRY_SCREEN_SUBTITLE_LABEL_TEXT, R.color.facesdk_text);
            this.setColor(CustomizationColor.RETRY_SCREEN_HINT_LABELS_TEXT, R.color.facesdk_text);
            this.setColor(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, R.color.facesdk_main_background);
            this.setColor(CustomizationColor.PROCESSING_SCREEN_PROGRESS, R.color.facesdk_progress_bar);
            this.setColor(CustomizationColor.PROCESSING_SCREEN_TITLE, R.color.facesdk_text);
            this.setColor(CustomizationColor.SUCCESS_SCREEN_BACKGROUND, R.color.facesdk_main_background);
            // Image defaults only. Fonts, typefaces and sizes start empty, so text keeps its
            // layout styling until they are set.
            this.imageResIds.put(CustomizationImage.ONBOARDING_SCREEN_CLOSE_BUTTON, R.drawable.facesdk_ic_close_button);
            this.imageResIds.put(CustomizationImage.ONBOARDING_SCREEN_ILLUMINATION, R.drawable.facesdk_start_illumination);
            this.imageResIds.put(CustomizationImage.ONBOARDING_SCREEN_ACCESSORIES, R.drawable.facesdk_start_accessories);
            this.imageResIds.put(CustomizationImage.ONBOARDING_SCREEN_CAMERA_LEVEL, R.drawable.facesdk_start_camera);
            this.imageResIds.put(CustomizationImage.PROCESSING_SCREEN_CLOSE_BUTTON, R.drawable.facesdk_ic_close_button);
            this.imageResIds.put(CustomizationImage.RETRY_SCREEN_CLOSE_BUTTON, R.drawable.facesdk_ic_close_button);
            this.imageResIds.put(CustomizationImage.RETRY_SCREEN_HINT_ENVIRONMENT, R.drawable.facesdk_lighting);
            this.imageResIds.put(CustomizationImage.RETRY_SCREEN_HINT_SUBJECT, R.drawable.facesdk_expression);
            this.imageResIds.put(CustomizationImage.RETRY_SCREEN_HINT_GEO, R.drawable.facesdk_wrong_geo);
            this.imageResIds.put(CustomizationImage.SUCCESS_SCREEN_IMAGE, R.drawable.facesdk_verify);
            // These two defaults come from a different R class than the other images.
            this.imageResIds.put(CustomizationImage.CAMERA_SCREEN_LIGHT_ON_BUTTON, com.ralnevio.common.R.drawable.reg_flash_on2);
            this.imageResIds.put(CustomizationImage.CAMERA_SCREEN_LIGHT_OFF_BUTTON, com.ralnevio.common.R.drawable.reg_flash_off2);
        }

        /**
         * A null value stands for a missing or unparseable JSON color, and in that case the
         * existing default is kept. For example, "#FF0000" parses to -65536 and is stored as
         * -65536L.
         */
        private void putColorIfPresent(CustomizationColor key, Integer value) {
            if (value == null) return;
            this.colorValues.put(key, (long)value.intValue());
        }

        /**
         * The maps are passed as they are, so the built configuration and this builder share them.
         */
        public UiConfiguration build() {
            return new UiConfiguration(this.colorValues, this.colorDrawables, this.imageResIds, this.imageDrawables, this.fontResIds, this.fontTypefaces, this.fontSizes);
        }

        /**
         * The int is widened to long as is. A literal color passed here, such as -65536, is still
         * told apart from a resource ID later, because the resource type lookup for it fails.
         */
        public Builder setColor(CustomizationColor color, int resourceId) {
            this.colorValues.put(color, (long) resourceId);
            return this;
        }

        /**
         * Only the low 32 bits are used when the value is applied. For example, 0xFFFF0000L and
         * -65536L give the same color.
         */
        public Builder setColor(CustomizationColor color, long value) {
            this.colorValues.put(color, value);
            return this;
        }

        /**
         * Takes precedence over any setColor value for the same key when getDrawable or
         * setButtonBackground runs.
         */
        public Builder setColorDrawable(CustomizationColor color, Drawable drawable) {
            this.colorDrawables.put(color, drawable);
            return this;
        }

        public Builder setFont(CustomizationFont font, int resourceId) {
            this.fontResIds.put(font, resourceId);
            return this;
        }

        /**
         * Takes precedence over a setFont resource ID for the same key, whichever of the two was
         * set first.
         */
        public Builder setFont(CustomizationFont font, Typeface typeface) {
            this.fontTypefaces.put(font, typeface);
            return this;
        }

        /**
         * Any int is stored, but zero or negative sizes are skipped when fonts are applied.
         */
        public Builder setFontSize(CustomizationFont font, int size) {
            this.fontSizes.put(font, size);
            return this;
        }

        /**
         * Used by setJson. A null size, from an absent or non-integer JSON value, leaves any
         * earlier size in place.
         */
        public void setFontSizeInternal(CustomizationFont font, Integer size) {
            if (size == null) {
                return;
            }
            this.fontSizes.put(font, size);
        }

        public Builder setImage(CustomizationImage image, int resourceId) {
            this.imageResIds.put(image, resourceId);
            return this;
        }

        /**
         * Ignores a null image or drawable. Otherwise it stores under image.getValue(), which is
         * the key the apply methods look up.
         */
        public Builder setImage(CustomizationImage image, Drawable drawable) {
            if (drawable != null && image != null) {
                return this.setImage(image.getValue(), drawable);
            }
            return this;
        }

        /**
         * Any name is accepted, but the apply methods read only names returned by some
         * CustomizationImage.getValue().
         */
        public Builder setImage(String imageName, Drawable drawable) {
            this.imageDrawables.put(imageName, drawable);
            return this;
        }

        /**
         * Reads only colors and font sizes; images and font faces cannot be set from JSON. A null
         * object returns the builder unchanged. optString returns "" for a missing key, and
         * parseColor and parseSize turn that into null, so absent keys keep their current values.
         */
        public Builder setJson(JSONObject json) {
            if (json == null) {
                return this;
            }
            this.putColorIfPresent(CustomizationColor.ONBOARDING_SCREEN_BACKGROUND, parseColor(json.optString("onboardingScreenBackgroundColor")));
            this.putColorIfPresent(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND, parseColor(json.optString("onboardingScreenStartButtonBackgroundColor")));
            this.putColorIfPresent(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_TITLE, parseColor(json.optString("onboardingScreenStartButtonTitleColor")));
            this.putColorIfPresent(CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, parseColor(json.optString("onboardingScreenTitleLabelTextColor")));
            this.putColorIfPresent(CustomizationColor.ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT, parseColor(json.optString("onboardingScreenSubtitleLabelTextColor")));
            this.putColorIfPresent(CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT, parseColor(json.optString("onboardingScreenMessageLabelsTextColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_STROKE_NORMAL, parseColor(json.optString("cameraScreenStrokeNormalColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_STROKE_ACTIVE, parseColor(json.optString("cameraScreenStrokeActiveColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_SECTOR_TARGET, parseColor(json.optString("cameraScreenSectorTargetColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_SECTOR_ACTIVE, parseColor(json.optString("cameraScreenSectorActiveColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_FRONT_HINT_LABEL_BACKGROUND, parseColor(json.optString("cameraScreenFrontHintLabelBackgroundColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_FRONT_HINT_LABEL_TEXT, parseColor(json.optString("cameraScreenFrontHintLabelTextColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_BACK_HINT_LABEL_BACKGROUND, parseColor(json.optString("cameraScreenBackHintLabelBackgroundColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_BACK_HINT_LABEL_TEXT, parseColor(json.optString("cameraScreenBackHintLabelTextColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_LIGHT_TOOLBAR_TINT, parseColor(json.optString("cameraScreenLightToolbarTintColor")));
            this.putColorIfPresent(CustomizationColor.CAMERA_SCREEN_DARK_TOOLBAR_TINT, parseColor(json.optString("cameraScreenDarkToolbarTintColor")));
            this.putColorIfPresent(CustomizationColor.RETRY_SCREEN_BACKGROUND, parseColor(json.optString("retryScreenBackgroundColor")));
            this.putColorIfPresent(CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_BACKGROUND, parseColor(json.optString("retryScreenRetryButtonBackgroundColor")));
            this.putColorIfPresent(CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_TITLE, parseColor(json.optString("retryScreenRetryButtonTitleColor")));
            this.putColorIfPresent(CustomizationColor.RETRY_SCREEN_TITLE_LABEL_TEXT, parseColor(json.optString("retryScreenTitleLabelTextColor")));
            this.putColorIfPresent(CustomizationColor.RETRY_SCREEN_SUBTITLE_LABEL_TEXT, parseColor(json.optString("retryScreenSubtitleLabelTextColor")));
            this.putColorIfPresent(CustomizationColor.RETRY_SCREEN_HINT_LABELS_TEXT, parseColor(json.optString("retryScreenHintLabelsTextColor")));
            this.putColorIfPresent(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, parseColor(json.optString("processingScreenBackgroundColor")));
            this.putColorIfPresent(CustomizationColor.PROCESSING_SCREEN_PROGRESS, parseColor(json.optString("processingScreenProgressColor")));
            this.putColorIfPresent(CustomizationColor.PROCESSING_SCREEN_TITLE, parseColor(json.optString("processingScreenTitleColor")));
            this.putColorIfPresent(CustomizationColor.SUCCESS_SCREEN_BACKGROUND, parseColor(json.optString("successScreenBackgroundColor")));
            this.setFontSizeInternal(CustomizationFont.ONBOARDING_SCREEN_START_BUTTON, parseSize(json.optString("onboardingScreenStartButtonFontSize")));
            this.setFontSizeInternal(CustomizationFont.ONBOARDING_SCREEN_TITLE_LABEL, parseSize(json.optString("onboardingScreenTitleLabelFontSize")));
            this.setFontSizeInternal(CustomizationFont.ONBOARDING_SCREEN_SUBTITLE_LABEL, parseSize(json.optString("onboardingScreenSubtitleLabelFontSize")));
            this.setFontSizeInternal(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, parseSize(json.optString("onboardingScreenMessageLabelsFontSize")));
            this.setFontSizeInternal(CustomizationFont.CAMERA_SCREEN_HINT_LABEL, parseSize(json.optString("cameraScreenHintLabelFontSize")));
            this.setFontSizeInternal(CustomizationFont.RETRY_SCREEN_RETRY_BUTTON, parseSize(json.optString("retryScreenRetryButtonFontSize")));
            this.setFontSizeInternal(CustomizationFont.RETRY_SCREEN_TITLE_LABEL, parseSize(json.optString("retryScreenTitleLabelFontSize")));
            this.setFontSizeInternal(CustomizationFont.RETRY_SCREEN_SUBTITLE_LABEL, parseSize(json.optString("retryScreenSubtitleLabelFontSize")));
            this.setFontSizeInternal(CustomizationFont.RETRY_SCREEN_HINT_LABELS, parseSize(json.optString("retryScreenHintLabelsFontSize")));
            this.setFontSizeInternal(CustomizationFont.PROCESSING_SCREEN, parseSize(json.optString("processingScreenFontSize")));
            return this;
        }

        /**
         * A whole number such as "16" (optString turns 16 into "16"); null otherwise.
         */
        private static Integer parseSize(String sizeStr) {
            // Integer.valueOf accepts an optional sign, so "-5" is returned and later skipped as
            // non-positive. Text such as "16.5" or "" throws and yields null.
            try {
                return Integer.valueOf(sizeStr);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a supported color name. For example,
         * "#80FF0000" gives 0x80FF0000, which is half-transparent red. Unrecognised text throws,
         * which is caught and becomes null, so the key is left unchanged.
         */
        private static Integer parseColor(String colorStr) {
            if (colorStr == null || colorStr.isEmpty()) {
                return null;
            }
            try {
                return Color.parseColor(colorStr);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
