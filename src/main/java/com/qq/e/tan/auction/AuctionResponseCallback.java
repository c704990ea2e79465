/*
 * Handles the HTTP reply to an auction request and converts it into exactly one onAuctionResult
 * call on the requester's listener. A status of 200 whose body parses with a return code of 0
 * yields a ServerBiddingResponse. Every other path, including a non-200 status, a parse exception
 * or a transport error, yields a null result. A nonzero return code is also reported separately
 * through onServerError. Each stage sends a report tagged with the placement's mediation and trace
 * ids.
 */
package com.qq.e.tan.auction;

import com.qq.e.tan.common.AdErrors;
import com.qq.e.tan.http.HttpResponse;
import com.qq.e.tan.mediation2.ServerBiddingResponse;
import com.qq.e.tan.network.HttpCallback;
import com.qq.e.tan.report.ReportSender;

import java.util.HashMap;

import org.json.JSONObject;

public final class AuctionResponseCallback implements HttpCallback {

    public final AuctionRequester requester;
    /**
     * The same map that was passed into sendAuctionRequest, returned with the result so the
     * listener can match networks to the bids.
     */
    public final HashMap configMap;

    public AuctionResponseCallback(AuctionRequester requester, HashMap configMap) {
        this.requester = requester;
        this.configMap = configMap;
    }

    @Override
    public void onResponse(HttpResponse response) {
        int errorCode = response.statusCode;
        ReportSender.report(1180110, errorCode, null, ReportUtil.buildReportParams(requester.placementConfig));
        // Only a 200 status is parsed; any other status is passed on as a null result.
        if (errorCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                ServerBiddingResponse resp = new ServerBiddingResponse(jsonObject, requester.placementConfig);
                int returnCode = resp.retCode;
                ReportSender.report(1180111, returnCode, null, ReportUtil.buildReportParams(requester.placementConfig));
                if (returnCode == 0) {
                    requester.listener.onAuctionResult(resp, configMap);
                } else {
                    // onServerError runs first so the listener has the code and message before it
                    // receives the null result.
                    requester.listener.onServerError(returnCode, resp.msg);
                    requester.listener.onAuctionResult(null, configMap);
                }
            } catch (Exception e) {
                ReportSender.report(1180112, null, -1, ReportUtil.buildReportParams(requester.placementConfig));
                requester.listener.onAuctionResult(null, configMap);
            }
        } else {
            requester.listener.onAuctionResult(null, configMap);
        }
    }

    @Override
    public void onError(Exception e) {
        // The error code is derived from the exception itself so the report can tell transport
        // failures apart.
        ReportSender.report(1180112, null, AdErrors.fromException(e).errorCode, ReportUtil.buildReportParams(requester.placementConfig));
        requester.listener.onAuctionResult(null, configMap);
    }

}
