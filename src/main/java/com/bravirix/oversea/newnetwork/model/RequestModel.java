package com.bravirix.oversea.newnetwork.model;

import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * The net detect request: asks the pay server for the current detect settings of this user.
 */
public class RequestModel extends HttpRequest {
    public void prepare() {
        GlobalData gd = GlobalData.singleton();
        cgiPath = "/cgi-bin/overseas_detect.fcg";
        params.put("overseas_cmd", "detect");
        params.put("offer_id", gd.offerID);
        params.put("openid", gd.openID);
        params.put("pf", gd.pf);
    }
}
