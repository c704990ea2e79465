/*
 * Collects the pay fields sent with a provide request. It starts from defaults (empty strings,
 * type "save", no auto-pay) and the global goods zone. BillingFlowParams overwrite those values,
 * and NetParams supply only the DRM info.
 */
package com.bravirix.oversea.newnetwork.http;

import android.text.TextUtils;

import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.newapi.params.BillingFlowParams;
import com.bravirix.oversea.newapi.params.NetParams;

public final class PayRequestParams {

    public String appExtends = "";
    public String drmInfo = "";
    public String type = "save";
    public String country = "";
    public String productId = "";
    public String channelExtras = "";
    public String currencyType = "";
    public String payChannel = "";
    public String goodsZoneId = "";
    public boolean autoPay = false;

    public PayRequestParams() {
    }

    /**
     * Any other argument, including null, gives the defaults plus the global goods zone.
     */
    public static PayRequestParams fromParams(Object paramOgj){
        PayRequestParams payRequestParams = new PayRequestParams();
        payRequestParams.goodsZoneId = GlobalData.singleton().goodsZoneID;
        if (paramOgj instanceof BillingFlowParams) {
            BillingFlowParams params = (BillingFlowParams) paramOgj;
            // Getter results replace the defaults exactly as returned, without the emptiness check
            // that goods zone gets.
            payRequestParams.type = params.getType();
            payRequestParams.productId = params.getProductID();
            payRequestParams.autoPay = params.isAutoPay();
            payRequestParams.country = params.getCountry();
            payRequestParams.currencyType = params.getCurrencyType();
            payRequestParams.payChannel = params.getPayChannel();
            BillingFlowParams.BillingFlowParamsExtra extra = params.getExtra();
            if (extra != null) {
                payRequestParams.appExtends = extra.getAppExtends();
                payRequestParams.drmInfo = extra.getDrmInfo();
                payRequestParams.channelExtras = extra.getChannelExtras();
                // An empty zone in the extra leaves the global goods zone in place.
                if (!TextUtils.isEmpty(extra.getGoodsZoneId())) {
                    payRequestParams.goodsZoneId = extra.getGoodsZoneId();
                }
            }
        } else if (paramOgj instanceof NetParams) {
            payRequestParams.drmInfo = ((NetParams) paramOgj).drmInfo;
        }
        return payRequestParams;
    }
}
