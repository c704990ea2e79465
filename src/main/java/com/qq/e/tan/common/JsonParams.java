package com.qq.e.tan.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chainable JSON builder. put(value, key) takes numbers before the key, put(key, value) anything
 * after it. Text that is null or not a JSON object gives an empty object.
 */
public final class JsonParams {
    public final JSONObject json;

    public JsonParams() {
        this(new JSONObject());
    }

    public JsonParams(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public JsonParams(String text) {
        JSONObject parsed;
        try {
            parsed = text == null ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public JsonParams put(int value, String key) {
        return put(key, value);
    }

    public JsonParams put(long value, String key) {
        return put(key, value);
    }

    public JsonParams put(String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            Logger2.log("JsonParams", "put " + key, e, 1);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
