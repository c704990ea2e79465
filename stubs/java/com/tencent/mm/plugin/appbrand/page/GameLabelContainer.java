package com.tencent.mm.plugin.appbrand.page;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the game runtime's game label container: shows each text value of the label JSON (e.g. the age
 * rating) as a small label on the game page.
 */
public class GameLabelContainer extends LinearLayout {

    private JSONObject labels;

    public GameLabelContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public JSONObject getLabels() {
        return labels;
    }

    public void showGameLabels(Context context, JSONObject json, float textScale, boolean animate) {
        labels = json;
        removeAllViews();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            Object value = json.opt(keys.next());
            if (value instanceof String && !((String) value).isEmpty()) {
                TextView label = new TextView(context);
                label.setText((String) value);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6 * textScale);
                addView(label);
            }
        }
    }
}
