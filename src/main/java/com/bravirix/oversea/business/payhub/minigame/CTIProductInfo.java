/*
 * Supplies mini-game product information only from JSON passed in by the caller: the overload that
 * takes a json string reports it, reads result.product_list, and hands that array to the callback
 * inside a fixed envelope. The other getProductInfo overloads and clearPurchase do at most some
 * logging, so their callbacks are never invoked.
 */
package com.bravirix.oversea.business.payhub.minigame;

import android.app.Activity;
import android.content.Context;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.api.request.CTIGameRequest;
import com.bravirix.oversea.business.ProductInfoFetcher;
import com.bravirix.oversea.newapi.response.InfoCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProductInfoFetcher for the mini-game channel.
 * The product list is read from the back-end JSON handed in and passed
 * to the callback.
 */
public class CTIProductInfo implements ProductInfoFetcher {

    private static final String TAG = "MiniGameProductInfo";

    /**
     * retCode value that marks a successfully parsed product list in the callback envelope.
     */
    private static final String SUCCESS = "0";
    private static final String ERROR = "-1";
    private static final String ERROR_DATA = "-2";
    private static final String ERROR_PARAM = "-3";

    public void clearPurchase(Context context) {
    }

    @Override
    public void getProductInfo(Activity activity, CTIGameRequest gameRequest, InfoCallback callback) {
        CTILog.d(TAG, "getProductInfo");
    }

    @Override
    public void getProductInfo(Activity activity, HashMap<String, String> params, InfoCallback callback) {
        CTILog.d(TAG, "getProductInfo");
    }

    @Override
    public void getProductInfo(Context context, HashMap<String, String> params, InfoCallback callback) {

    }

    @Override
    public void getProductInfo(Context context, HashMap<String, String> params, String json, InfoCallback callback) {
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.productinfo.start", json);
        CTILog.d(TAG, "minigame ProductInfo = " + json);

        try {
            // Expects {"result":{"product_list":[...]}}; a missing key, a list that is not an
            // array, or malformed text throws JSONException and yields retCode "1" with an empty
            // list.
            JSONObject jobj = new JSONObject(json);
            JSONObject result = jobj.getJSONObject("result");
            JSONArray product_list = result.getJSONArray("product_list");

            // The array is passed through as received, with no per-product checks or filtering.
            infoCallback(SUCCESS, "success", product_list, callback);
        } catch (JSONException e) {
            CTILog.d(TAG, "getProductInfo Exception " + e);
            infoCallback("1", "getProductInfo Exception", new JSONArray(), callback);
            e.printStackTrace();
        }
    }

    /**
     * Collects the keys whose mapped type equals type, in HashMap iteration order; for example
     * {a:inapp, b:subs} with type inapp gives [a]. A null or empty map returns null rather than an
     * empty list.
     */
    private List<String> getListByTypeFromMap(HashMap<String, String> productMap, String type) {
        if (productMap == null || productMap.isEmpty()) {
            return null;
        }

        List<String> productIdList = new ArrayList<>();
        for (Map.Entry<String, String> it : productMap.entrySet()) {
            String productId = it.getKey();
            String productType = it.getValue();
            if (productType.equals(type)) {
                productIdList.add(productId);
            }
        }
        return productIdList;
    }

    /**
     * Wraps every outcome as retCode, an empty innerCode, retMsg and respInfo, then passes the
     * serialized JSON string; a failed put is only printed, and the partial envelope is still
     * sent.
     */
    private void infoCallback(final String retCode, final String retMsg,
                              final JSONArray list, InfoCallback callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("retCode", retCode);
            obj.put("innerCode", "");
            obj.put("retMsg", retMsg);
            obj.put("respInfo", list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CTILog.d(TAG, "callback:" + obj.toString());

        // A null callback means the envelope is only logged.
        if (callback != null) {
            callback.callback(obj.toString());
        }
    }
}
