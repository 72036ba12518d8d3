// Stand-in for the SDK maker's base library com.ralnevio.common (no registry serves it):
// draws the app's customization layer (texts, colour blocks, buttons) over a screen.
package com.ralnevio.common.customization;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomUiUtil {
    /** Told the action of a tapped object. */
    public interface Listener {
        void onViewClicked(String action);
    }

    private CustomUiUtil() {
    }

    /**
     * Replaces the views of both layouts with the objects of the JSON:
     * {"objects":[{"layer":"front"|"back","type":"text"|"image"|"button","text":"..","color":"#RRGGBB",
     * "x":0..1,"y":0..1,"width":0..1,"height":0..1,"action":"close"|"swap"|"light"|""}]}.
     * Position and size are fractions of the layout; a missing size wraps the content. The colour is
     * the text colour of a text or button and the fill of an image.
     */
    public static void addViewObjects(ConstraintLayout front, ConstraintLayout back, JSONObject json,
                                      Listener listener) {
        front.removeAllViews();
        back.removeAllViews();
        JSONArray objects = json.optJSONArray("objects");
        if (objects == null) {
            return;
        }
        Context context = front.getContext();
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.optJSONObject(i);
            if (object == null) {
                continue;
            }
            String type = object.optString("type");
            String color = object.optString("color");
            View view;
            if (type.equals("image")) {
                view = new View(context);
                if (!color.isEmpty()) {
                    view.setBackgroundColor(Color.parseColor(color));
                }
            } else {
                TextView text = type.equals("button") ? new Button(context) : new TextView(context);
                text.setText(object.optString("text"));
                if (!color.isEmpty()) {
                    text.setTextColor(Color.parseColor(color));
                }
                view = text;
            }
            String action = object.optString("action");
            if (!action.isEmpty()) {
                view.setOnClickListener(v -> listener.onViewClicked(action));
            }
            ConstraintLayout layout = "back".equals(object.optString("layer")) ? back : front;
            layout.addView(view, layoutParams(object));
        }
    }

    private static ConstraintLayout.LayoutParams layoutParams(JSONObject object) {
        float width = (float) object.optDouble("width", 0);
        float height = (float) object.optDouble("height", 0);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                width > 0 ? ConstraintLayout.LayoutParams.MATCH_CONSTRAINT : ConstraintLayout.LayoutParams.WRAP_CONTENT,
                height > 0 ? ConstraintLayout.LayoutParams.MATCH_CONSTRAINT : ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = params.rightToRight = params.topToTop = params.bottomToBottom =
                ConstraintLayout.LayoutParams.PARENT_ID;
        if (width > 0) {
            params.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT;
            params.matchConstraintPercentWidth = width;
        }
        if (height > 0) {
            params.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT;
            params.matchConstraintPercentHeight = height;
        }
        // The bias places the view in the space it leaves free: x = 0.25 with width 0.5 puts the
        // left edge at a quarter of the layout with bias 0.25 / 0.5 = 0.5.
        float x = (float) object.optDouble("x", 0);
        float y = (float) object.optDouble("y", 0);
        params.horizontalBias = width < 1 ? x / (1 - width) : 0;
        params.verticalBias = height < 1 ? y / (1 - height) : 0;
        return params;
    }
}
