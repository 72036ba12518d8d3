// Stand-in for React Native's ReactFontManager: custom fonts by family name, loaded from resources.
package com.facebook.react.views.text;

import android.content.Context;
import android.graphics.Typeface;
import androidx.core.content.res.ResourcesCompat;
import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
  private static final ReactFontManager INSTANCE = new ReactFontManager();
  private final Map<String, Typeface> customFonts = new HashMap<>();

  public static ReactFontManager getInstance() {
    return INSTANCE;
  }

  public void addCustomFont(Context context, String fontFamily, int fontId) {
    Typeface font = ResourcesCompat.getFont(context, fontId);
    if (font != null) customFonts.put(fontFamily, font);
  }

  public Typeface getTypeface(String fontFamily) {
    // An unknown family gives null here, while React Native's manager falls back to asset or
    // system fonts.
    return customFonts.get(fontFamily);
  }
}
