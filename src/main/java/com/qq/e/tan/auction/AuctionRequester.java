/*
 * Sends one server-side auction request for a placement and routes every outcome back to a
 * WaterfallDispatcher. BidderTokenTask gathers per-network entries and calls sendAuctionRequest
 * with them plus a map of all network configs. That map travels through AuctionResponseCallback
 * and is handed back untouched with the result. If there is nothing to bid on, or the privacy
 * check fails, the listener gets a null result at once and no request is sent. onTokenError relays
 * per-network token failures to the same listener.
 */
package com.qq.e.tan.auction;

import com.qq.e.tan.adn.SdkUrls;
import com.qq.e.tan.common.JsonParams;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.config.ConfigManager;
import com.qq.e.tan.encoding.CharsetHolder;
import com.qq.e.tan.request.HttpRequest;
import com.qq.e.tan.request.JsonBuilder;
import com.qq.e.tan.request.RequestBuffer;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.network.RequestDispatcher;
import com.qq.e.tan.privacy.PrivacyCheckerHolder;
import com.qq.e.tan.report.ReportSender;
import com.qq.e.tan.util.AdError;
import com.qq.e.tan.waterfall.WaterfallDispatcher;

import java.util.HashMap;

import org.json.JSONArray;

public final class AuctionRequester {

    /**
     * Supplies the shared request fields and is read by AuctionResponseCallback for its report
     * parameters.
     */
    public final MediationConfig placementConfig;
    /**
     * Receives every auction result and error, including those raised from
     * AuctionResponseCallback.
     */
    public final WaterfallDispatcher listener;

    public AuctionRequester(MediationConfig placementConfig, WaterfallDispatcher listener) {
        this.placementConfig = placementConfig;
        this.listener = listener;
    }

    /**
     * The adns array holds one JSON object per network that produced a token; configMap is passed
     * back to the listener unchanged on every path.
     */
    public final void sendAuctionRequest(final JSONArray adns, HashMap configMap) {
        // With no tokens, a request is only worth sending in semi-auto mode, so otherwise the
        // result is reported as null right away.
        if (adns.length() == 0 && !placementConfig.supportSemiAuto) {
            listener.onAuctionResult(null, configMap);
            return;
        }

        final MediationConfig config = placementConfig;
        RequestBuffer buffer = new RequestBuffer();
        JsonBuilder requestBody = new JsonBuilder(buffer);

        JsonParams root = requestBody.params;
        root.put("ext_info", // ADN共用的参数区
                new JsonParams()
                        .put(config.bannerWidth, "banner_width")
                        .put(config.bannerHeight, "banner_height")
                        .put(config.flowGroupId, "flow_group_id")
                        .put(config.biddingTimeout, "tmax")
                        .put("trace_id", config.debugInfo)
                        .put("mediation_id", config.mediationId)
                        .put("base_price", config.basePrice)
                        .put("region", ConfigManager.region)
                        .put("adns", adns)// 三方adn特有参数区
                        .json);

        // Built before the compliance check but used only if the request is actually dispatched.
        AuctionResponseCallback callback = new AuctionResponseCallback(this, configMap);

        // S2S 请求前也需要进行合规性检查。如果拦截了，则直接回调失败。
        AdError complianceError = PrivacyCheckerHolder.checker.checkSdkStatus();
        if (complianceError != null) {
            Logger2.log(3, "e", "S2S auction request blocked: Compliance check failed - " + complianceError.errorMsg);
            listener.onAuctionResult(null, configMap);
            return;
        }

        // The JSON body is encoded with the shared charset; the 2 and the 1 passed to send are
        // kept as given.
        HttpRequest request = new HttpRequest(SdkUrls.auctionUrl, 2, requestBody.build().toString().getBytes(CharsetHolder.charset));
        ReportSender.report(1180109, null, null, ReportUtil.buildReportParams(placementConfig));
        RequestDispatcher.HttpSender.send(request, 1, callback);
    }

    /**
     * The error is only logged and forwarded here; the fields on config were already set by
     * BidderTokenTask.
     */
    public final void onTokenError(NetworkConfig config, int errorCode, String errorMessage) {
        Logger2.log("e", "Token error for ADN: " + config.adnName + ", errorCode: " + errorCode + ", errorMessage: " + errorMessage, null, 3);
        listener.onBidderTokenError(config, errorCode, errorMessage);
    }


}
