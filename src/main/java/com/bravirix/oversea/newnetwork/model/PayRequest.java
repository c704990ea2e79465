/*
 * Builds the form params of a pay cgi request from its public fields and the GlobalData session.
 * Callers set the fields and then call prepare before sending, because HttpRequest encodes
 * whatever is in params at that moment.
 */
package com.bravirix.oversea.newnetwork.model;

import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.ResourceHelper;
import com.bravirix.oversea.data.CTIPayReceipt;
import com.bravirix.oversea.newnetwork.http.HttpRequest;
import com.bravirix.oversea.newnetwork.http.PayRequestParams;

/**
 * A pay cgi request (provide): prepare turns the fields into params.
 */
public class PayRequest extends HttpRequest {
    public String orderContent;
    public String oracleData;
    public String pf;
    public String pfKey;
    public String extraData;
    public String assetId;
    public boolean payProtocol;
    public String transactionContent;
    public String sig;
    public PayRequestParams payParams;
    public CTIPayReceipt receipt;
    public String content;
    public String action;
    public String reportName = "";

    public void prepare() {
        GlobalData gd = GlobalData.singleton();
        // The action names the request, its report name and the overseas_cmd param, so it must be
        // set before prepare.
        name = action;
        reportName = action;
        params.put("overseas_cmd", action);
        params.put("offer_id", gd.offerID);
        params.put("openid", gd.openID);
        // nz turns a null field into "", so each of these keys is always sent; for example, a null
        // sig goes out as "sig=".
        params.put("pf", nz(pf));
        params.put("pfkey", nz(pfKey));
        params.put("session_id", gd.sessionID);
        params.put("session_type", gd.sessionType);
        params.put("pay_protocol", payProtocol ? "1" : "0");
        params.put("order_content", nz(orderContent));
        params.put("transaction_content", nz(transactionContent));
        params.put("oracle_data", nz(oracleData));
        params.put("asset_id", nz(assetId));
        params.put("content", nz(content));
        params.put("sig", nz(sig));
        // Unlike the keys above, extra_data is sent only when it is set.
        if (extraData != null) {
            params.put("extra_data", extraData);
        }
        // Receipt and pay params add their keys only when present, and their null members become
        // "".
        if (receipt != null) {
            params.put("receipt", nz(receipt.receipt));
            params.put("receipt_sig", nz(receipt.receipt_sig));
        }
        if (payParams != null) {
            params.put("product_id", nz(payParams.productId));
            params.put("pay_channel", nz(payParams.payChannel));
            params.put("currency_type", nz(payParams.currencyType));
            params.put("country", nz(payParams.country));
            params.put("app_extends", nz(payParams.appExtends));
            params.put("drm_info", nz(payParams.drmInfo));
            params.put("zone_id", nz(payParams.goodsZoneId));
            params.put("buy_type", nz(payParams.type));
        }
        // Because params is a LinkedHashMap, keys go out in this put order, and calling prepare
        // again overwrites the same keys.
        params.put("device", ResourceHelper.getDevice());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
