/*
 * Builds the intro price query when constructed: path, name and the get_promotion command, plus
 * offer, user and platform ids read from the global data at that moment. Later changes to that
 * data do not reach an already built request.
 */
package com.bravirix.oversea.newnetwork.model;

import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

import java.util.List;

/**
 * The intro price (promotion) query for a list of SKUs and a payment method.
 */
public class RequestModel2 extends HttpRequest {
    public RequestModel2(List<String> skus, String paymentMethod) {
        GlobalData gd = GlobalData.singleton();
        cgiPath = "/cgi-bin/introprice.fcg";
        name = "introprice";
        params.put("overseas_cmd", "get_promotion");
        params.put("offer_id", gd.offerID);
        params.put("openid", gd.openID);
        params.put("pf", gd.pf);
        params.put("payment_method", paymentMethod);
        // Comma-joined SKU list, e.g. [a, b] becomes "a,b".
        params.put("productid", String.join(",", skus));
    }
}
