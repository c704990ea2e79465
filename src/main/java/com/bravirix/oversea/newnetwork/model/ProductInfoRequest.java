/*
 * Builds the product info query when constructed, setting the inherited path, name and params. It
 * reads offer, user and platform ids from the global data at that moment, and adds the given
 * channel and SKUs.
 */
package com.bravirix.oversea.newnetwork.model;

import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

import java.util.List;

/**
 * The product info query for a list of SKUs of one pay channel.
 */
public class ProductInfoRequest extends HttpRequest {
    public ProductInfoRequest(List<String> skus, String payChannel) {
        GlobalData gd = GlobalData.singleton();
        cgiPath = "/cgi-bin/get_product_info.fcg";
        name = "info";
        params.put("overseas_cmd", "get_product_info");
        params.put("offer_id", gd.offerID);
        params.put("openid", gd.openID);
        params.put("pf", gd.pf);
        params.put("pay_channel", payChannel);
        // SKUs are joined with commas, e.g. [a, b] gives "a,b"; an empty list gives an empty
        // value.
        params.put("productid", String.join(",", skus));
    }
}
