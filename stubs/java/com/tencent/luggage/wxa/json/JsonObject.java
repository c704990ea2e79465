package com.tencent.luggage.wxa.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the game runtime SDK's JSON object (imported under wxa.json and wxa.ig): an org.json object built from
 * a map (nested maps and lists included) or from JSON text.
 */
public class JsonObject extends JSONObject {
    public JsonObject() {
        super();
    }

    public JsonObject(Map<?, ?> map) {
        super(map);
    }

    public JsonObject(String json) throws JSONException {
        super(json == null || json.isEmpty() ? "{}" : json);
    }
}
