/*
 * Provides the base for sources of introductory product info: subclasses implement getIntroInfo,
 * while queryServerInfo turns the channel and productIdMap fields into an eligibility query. It
 * reads identity and session values from the GlobalData singleton and sends the request through
 * the RequestSender held by the shared reporter. The result goes back to the caller's ICTICallback
 * through CallbackWrapper and ResponseCallbackAdapter. The fields must be filled in before
 * queryServerInfo is called, or it fails at once.
 */
package com.bravirix.oversea.business;

import android.content.Context;

import com.bravirix.http.circinushttp.RequestSender;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.newapi.response.ICTICallback;
import com.bravirix.oversea.newapi.response.InfoCallback;
import com.bravirix.oversea.newnetwork.http.NetworkManager2;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;
import com.bravirix.oversea.newnetwork.model.QueryEligibilityRequest;
import com.bravirix.oversea.newnetwork.model.ResponseCallbackAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CTIBaseIntroInfo {
    /**
     * Result codes passed to ICTICallback; RET_ERR is reported when there is no product id to
     * query.
     */
    protected static final int RET_OK = 0;
    protected static final int RET_ERR = -1;

    protected String channel = "";
    /**
     * Only the keys are sent to the server; this class never reads the values.
     */
    protected HashMap<String, String> productIdMap = null;

    /**
     * 获取数据源信息
     */
    public abstract void getIntroInfo(final Context context, String channel, HashMap<String, String> productIdMap,
                                      final InfoCallback callback);

    /**
     * 向服务端查询信息
     */
    public void queryServerInfo(ICTICallback callback) {
        // With a null or empty map, the error is delivered synchronously on the calling thread and
        // no request is built or sent.
        if (productIdMap == null || productIdMap.isEmpty()) {
            callback.callback(RET_ERR, "queryServerInfo productId is null !!!");
            return;
        }
        NetworkManager2 networkManager = ReporterHolder.reporter;
        CallbackWrapper callbackWrapper = new CallbackWrapper(callback);
        // Key order follows HashMap iteration, so the order of ids in the request is not fixed.
        ArrayList<String> productIds = new ArrayList<>(this.productIdMap.keySet());
        QueryEligibilityRequest request = new QueryEligibilityRequest();
        request.channel = this.channel;
        if (!productIds.isEmpty()) {
            request.productIdList.addAll(productIds);
        }
        "release".equals(GlobalData.singleton().env);
        request.setUrl("https", "/cgi-bin/iap_query.fcg");
        request.addParam("cmd", "query_user_eligibility");
        request.addParam("query_type", "all");
        request.addParam("channel", request.channel);
        request.addParam("offer_id", GlobalData.singleton().offerID);
        request.addParam("openid", GlobalData.singleton().openID);
        request.addParam("openid", GlobalData.singleton().openID);
        request.addParam("openkey", GlobalData.singleton().openKey);
        request.addParam("pf", GlobalData.singleton().pf);
        request.addParam("pfkey", GlobalData.singleton().pfKey);
        request.addParam("session_id", GlobalData.singleton().sessionID);
        request.addParam("session_type", GlobalData.singleton().sessionType);
        request.addParam("encrypt_msg", "0");
        request.addParam("msg_len", "0");
        ArrayList<String> requestProductIds = request.productIdList;
        // The id list is sent a second time as one flat parameter, besides productIdList on the
        // request object.
        if (requestProductIds != null && !requestProductIds.isEmpty()) {
            // comma-separated list of product ids
            StringBuilder builder = new StringBuilder();
            for (String productId : requestProductIds) {
                builder.append(productId);
                builder.append(",");
            }
            // Drops the trailing separator, so ids "a" and "b" give "a,b," and then "a,b"; the
            // list is non-empty here, so there is always a comma to remove.
            builder.deleteCharAt(builder.length() - 1);
            request.addParam("productid", builder.toString());
        }
        ((RequestSender) networkManager.host).send(request, new ResponseCallbackAdapter(callbackWrapper));
    }
}
