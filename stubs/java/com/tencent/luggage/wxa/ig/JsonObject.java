package com.tencent.luggage.wxa.ig;

import org.json.JSONException;

import java.util.Map;

/**
 * Stand-in for the game runtime SDK's JSON object under this package: com.tencent.luggage.wxa.json.JsonObject.
 */
public class JsonObject extends com.tencent.luggage.wxa.json.JsonObject {
    public JsonObject(Map<?, ?> map) {
        super(map);
    }

    public JsonObject(String json) throws JSONException {
        super(json);
    }
}
