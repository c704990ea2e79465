/*
 * Carries one pay outcome to the caller and turns it into a JSON object with four keys in
 * toString.
 */
package com.bravirix.oversea.business.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay result: resultCode 0 paid, 1 cancelled by the user, -1 failed; resultInerCode carries the
 * channel's own code. toString is the JSON the caller receives.
 */
public class CTIResponse {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 1;
    public static final int PAY_ERROR = -1;

    private final int resultCode;
    private final String resultInerCode;
    private final String resultMsg;
    private String appExtends = "";

    public CTIResponse(int resultCode, String resultInerCode, String resultMsg) {
        this.resultCode = resultCode;
        // A null inner code or message becomes "", so neither the getters nor the JSON ever carry
        // null.
        this.resultInerCode = resultInerCode == null ? "" : resultInerCode;
        this.resultMsg = resultMsg == null ? "" : resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultInerCode() {
        return resultInerCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getAppExtends() {
        return appExtends;
    }

    public void setAppExtends(String appExtends) {
        // This follows the same null-to-empty rule as the constructor, and it is the only field
        // that can change after construction.
        this.appExtends = appExtends == null ? "" : appExtends;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        // Every key is a non-null literal and every value is an int or a non-null string, so put
        // never throws here; the catch is empty and the JSON is returned as built.
        try {
            json.put("resultCode", resultCode);
            json.put("resultInerCode", resultInerCode);
            json.put("resultMsg", resultMsg);
            json.put("appExtends", appExtends);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
