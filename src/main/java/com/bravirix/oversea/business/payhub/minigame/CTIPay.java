/*
 * Mini-game payment channel built on CTIPayBaseChannel. init creates a CTIPartnerBridge,
 * initializes the partner SDK with the offer id and pay environment from GlobalData, and posts a
 * success or failure message to UIHandler. pay parses the back-end "sdkret" string from the order
 * JSON and fills CTIPartnerPayParams from it, from the current CTIPayModel's billing request and
 * from GlobalData, then calls the bridge. The partner's answer comes back through handlePayResult,
 * which maps the return code to UI messages. Each stage is reported through
 * CTIUtils.insertReportData, and PerfTimer times init and pay under the keys minigame_init and
 * minigame_pay.
 */
package com.bravirix.oversea.business.payhub.minigame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.business.pay.CTIPayBaseChannel;
import com.bravirix.oversea.business.pay.CTIPayBaseView;
import com.bravirix.oversea.business.pay.CTIPayModel;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.comm.PerfTimer;
import com.bravirix.oversea.comm.ResourceHelper;
import com.bravirix.oversea.data.CTIPayReceipt;
import com.bravirix.oversea.newapi.params.BillingFlowParams;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Mini-game pay channel.
 *
 * <p>Initializes and pays through the partner SDK via {@link CTIPartnerBridge}, reporting
 * each stage of the flow and forwarding the pay result to the UI handler.
 */
public class CTIPay extends CTIPayBaseChannel {
    private static final String TAG = "CTIMinigamePay";
    /**
     * Created in init; pay creates one if it is missing, but a bridge created there has not been
     * initialized, so its pay answers at once with a retCode "2" result.
     */
    private CTIPartnerBridge mHostBridge;
    private String mPurchasedData = "";

    /**
     * Maps null to "" so report strings and UI values never carry the text null.
     */
    private static String safe(final String s) {
        return (s == null) ? "" : s;
    }

    /**
     * Build the report payload (retCode / errMsg / transactionId / billNo / channelProductID / raw)
     * for a pay result.
     */
    private String buildPayEndExtend(final PayResultData d, final CTIPayModel m) {
        // Keys are written in a fixed order; for example retCode 0, no error message, transaction
        // T1, bill B1 and product P give
        // retCode=0&errMsg=&transactionId=T1&billNo=B1&channelProductID=P&raw= followed by the
        // result's own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("retCode=").append(safe(d.getRetCode()));
        sb.append("&errMsg=").append(safe(d.getErrMsg()));
        sb.append("&transactionId=").append(safe(d.getTransactionId()));
        String billNo = "";
        String channelProductID = "";
        if (m != null) {
            billNo = safe(m.getBillNo());
            final BillingFlowParams req = m.getRequest();
            if (req != null) {
                channelProductID = safe(req.getProductID());
            }
        }
        sb.append("&billNo=").append(billNo);
        sb.append("&channelProductID=").append(channelProductID);
        sb.append("&raw=").append(safe(d.toString()));
        return sb.toString();
    }

    private void handlePayResult(final PayResultData result) {
        // Stopped for every result, including dropped ones, so the elapsed time spans from
        // PerfTimer.start in pay to the partner's answer.
        PerfTimer.stop("minigame_pay");
        final long duration = PerfTimer.elapsed("minigame_pay");
        // Snapshot instance state; the model or view may have been released
        // while the partner callback was pending.
        final CTIPayModel localModel = mModel;
        final CTIPayBaseView localView = mView;
        // When the view or model is gone, only an error report is written and no UI message is
        // sent.
        if (localView == null || localModel == null || result == null) {
            CTILog.w(TAG, "pay result dropped: view/model/result released");
            CTIUtils.insertReportData("sdk.bravirix.channel.minigame.pay.error",
                    "stage=result_callback&errMsg=released" +
                            "&billNo=" + safe(localModel != null ? localModel.getBillNo() : ""));
            return;
        }
        CTILog.d(TAG, "Pay result = " + result.toString());
        final String endExtend = buildPayEndExtend(result, localModel);
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.sdk.response", "name=pay&" + endExtend);
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.pay.end", endExtend, String.valueOf(duration));
        // retCode is never null from the bridge, because readString returns "" and fail sets "2";
        // an empty code from a missing getter falls to the default branch.
        switch (result.getRetCode()) {
            case "0":
                CTIPayReceipt paySignData = new CTIPayReceipt();
                String partnerExtraData = result.getPartnerExtraData();
                if (partnerExtraData == null) {
                    partnerExtraData = "";
                }
                // String.getBytes uses the platform default charset, which is UTF-8 on Android,
                // before ResourceHelper.encode turns the bytes into the receipt.
                byte[] bytes = partnerExtraData.getBytes();
                paySignData.receipt = ResourceHelper.encode(bytes);
                paySignData.receipt_sig = "develop sig for test";
                // Success sends the receipt object as msg.obj with arg1 0; the other branches send
                // arg1 1 and an error code string.
                sendMesUIH(3030, 0, "", paySignData);
                break;
            case "1":
                sendMesUIH(3017, 1, "MSG_PAYCHANNEL_CANCEL", "User Pay Cancel");
                break;
            case "2":
                sendMesUIH(3031, 1, "MSG_PAYCHANNEL_PAY_ERROR", "Pay Error");
                break;
            default:
                sendMesUIH(3033, 1, "MSG_PAYCHANNEL_PAY_UNKNOWN", "Pay Error");
                break;
        }
    }

    /**
     * Puts arg both in arg1 and, as text, under retCode in the data Bundle, with code under
     * msgErrCode; for example (3031, 1, "MSG_PAYCHANNEL_PAY_ERROR", ...) stores retCode "1". A
     * null UIHandler drops the message without notice.
     */
    private void sendMesUIH(final int msg, final int arg, final String code, final Object obj) {
        if (UIHandler == null) {
            return;
        }
        Message mes = new Message();
        mes.what = msg;
        mes.arg1 = arg;
        mes.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putString("retCode", arg + "");
        bundle.putString("msgErrCode", code + "");
        mes.setData(bundle);
        UIHandler.sendMessage(mes);
    }

    @Override
    public void init() {
        CTILog.d(TAG, "mini-game channel init called!");
        PerfTimer.start("minigame_init");
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.init.start", "init");
        String partnerAppId = GlobalData.singleton().offerID;
        String payEnv = GlobalData.singleton().payEnv;
        mHostBridge = new CTIPartnerBridge();
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.sdk.call",
                "name=init&payEnv=" + safe(payEnv) + "&partnerAppId=" + safe(partnerAppId));
        // Runs synchronously on the calling thread and reads manifest meta-data from the
        // activity's context; mView must be non-null by this point.
        boolean result = mHostBridge.init(mView.getActivity(), partnerAppId, payEnv);
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.sdk.response", "name=init&result=" + result);
        // Unlike sendMesUIH, these messages carry no Bundle, and UIHandler is used without a null
        // check.
        if (result) {
            UIHandler.sendEmptyMessage(3019);
        } else {
            CTILog.e(TAG, "mini-game channel init failed!");
            UIHandler.sendEmptyMessage(3020);
        }
        PerfTimer.stop("minigame_init");
        final long duration = PerfTimer.elapsed("minigame_init");
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.init.end", "init&payEnv="+payEnv+"&PartnerAppId="+partnerAppId, String.valueOf(duration));
    }

    @Override
    public boolean isSdkProvide() {
        return true;
    }

    @Override
    public void pay(final Activity context, final JSONObject obj) {
        CTILog.d(TAG, "mini-game channel pay called! ");
        PerfTimer.start("minigame_pay");
        // The bill number and product id are taken first so the start report and each error report
        // below can carry them; both stay empty when there is no model.
        final CTIPayModel payModel = mModel;
        String billNo = "";
        String channelProductID = "";
        if (payModel != null) {
            billNo = safe(payModel.getBillNo());
            BillingFlowParams billing = payModel.getRequest();
            if (billing != null) {
                channelProductID = safe(billing.getProductID());
            }
        }
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.pay.start",
                "stage=start&billNo=" + billNo + "&channelProductID=" + channelProductID);
        super.pay(context, obj);

        // A null order JSON ends the flow with the pay-error message before the bridge is
        // involved.
        if (obj == null) {
            CTILog.e(TAG, "mini-game channel pay called! obj is null");
            CTIUtils.insertReportData("sdk.bravirix.channel.minigame.pay.error",
                    "stage=params_null&errMsg=obj_null&billNo=" + billNo);
            sendMesUIH(3031, 1, "MSG_PAYCHANNEL_PAY_ERROR", "Pay Error");
            return;
        }

        String miniGameAppId = "";
        HashMap sdkParamsCustom = new HashMap<>();
        try {
            // Without sdkret, partnerExtraData is built from an empty map and miniGameAppId stays
            // empty.
            if (obj.has("sdkret")) {
                String sdkret = obj.getString("sdkret");
                CTILog.i(TAG, "sdkret = " + sdkret);

                try {
                    // If decoding fails, the undecoded string is kept and parsing continues.
                    sdkret = URLDecoder.decode(sdkret, "UTF-8");
                    CTILog.i(TAG, "decoded sdkret = " + sdkret);
                } catch (Exception e) {
                    CTILog.e(TAG, "Failed to decode sdkret: " + e.getMessage());
                }
                // sdk.order.result -> the back-end sdkret payload.
                CTIUtils.insertReportData("sdk.bravirix.channel.minigame.sdk.order.result", sdkret);

                HashMap params = ReportEncoder.parse(sdkret);

                // These casts throw ClassCastException for non-String values, and the catch below
                // turns that into a pay error.
                String purchaseKey = (String) MiniGameParams.getPurchaseKey(params);
                miniGameAppId = (String) MiniGameParams.getPartnerMinigameAppid(params);
                String clientId = (String) MiniGameParams.getClientId(params);
                String packageName = (String) MiniGameParams.getPackageName(params);
                String customProdId = (String) MiniGameParams.getPartnerProductId(params);
                String developerPayload = (String) MiniGameParams.getDeveloperPayload(params);

                // These three entries form the map that ReportEncoder.build turns into
                // partnerExtraData below.
                sdkParamsCustom.put("miniGameAppId", miniGameAppId);
                sdkParamsCustom.put("purchaseKey", purchaseKey);
                sdkParamsCustom.put("customProdId", customProdId);
            }
        } catch (Exception e) {
            CTIUtils.insertReportData("sdk.bravirix.channel.minigame.pay.error",
                    "stage=sdkret_parse&errMsg=" + safe(e.getMessage()) + "&billNo=" + billNo);
            sendMesUIH(3031, 1, "MSG_PAYCHANNEL_PAY_ERROR", e.getMessage());
            e.printStackTrace();
            return;
        }

        // mModel is read again at this point; a null model stops the pay because the billing
        // request and bill number both come from it.
        final CTIPayModel mPayModel = mModel;
        if (mPayModel == null) {
            CTIUtils.insertReportData("sdk.bravirix.channel.minigame.pay.error", "stage=pay_body&errMsg=model_null");
            sendMesUIH(3031, 1, "MSG_PAYCHANNEL_PAY_ERROR", "model null");
            return;
        }

        BillingFlowParams iapBillingParams = mPayModel.getRequest();
        String ChannelProductId = iapBillingParams.getProductID();

        // On success, handlePayResult encodes the partnerExtraData that the partner returns into
        // the receipt.
        String partnerExtraData = ReportEncoder.build(sdkParamsCustom);

        CTILog.d(TAG, "partnerExtraData = " + partnerExtraData + "&channelProductID=" + ChannelProductId);

        CTIPartnerPayParams meta_params = new CTIPartnerPayParams();
        meta_params.setItemId(ChannelProductId);
        meta_params.setItemName(iapBillingParams.getProductName());
        meta_params.setCurrencyCode(iapBillingParams.getCurrencyType());
        meta_params.setRegionCode(iapBillingParams.getCountry());
        meta_params.setOrderId(mPayModel.getBillNo());
        meta_params.setPartnerExtraData(partnerExtraData);
        GlobalData globalData = GlobalData.singleton();
        meta_params.setUserId(globalData.openID);
        meta_params.setServerId(globalData.serverId);
        meta_params.setRoleId(globalData.roleId);
        meta_params.setMiniGameAppId(miniGameAppId);
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.paying", meta_params.toString());

        if (mHostBridge == null) {
            mHostBridge = new CTIPartnerBridge();
        }
        // sdk.call -> the partner pay launch, reflected through the bridge.
        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.sdk.call",
                "name=pay&billNo=" + safe(mPayModel.getBillNo()) + "&channelProductID=" + safe(ChannelProductId));
        final CTIPay outer = this;
        // The consumer runs either on the partner's callback thread or synchronously inside
        // mHostBridge.pay when the bridge fails early, so handlePayResult must cope with both.
        mHostBridge.pay(meta_params, new Consumer<PayResultData>() {
            @Override
            public void accept(final PayResultData pResult) {
                // Keep exceptions from the result handler out of the partner's
                // callback; report them and surface a MSG_PAYCHANNEL_PAY_ERROR instead.
                try {
                    outer.handlePayResult(pResult);
                } catch (Throwable t) {
                    CTILog.e(TAG, "pay result handler crashed", t);
                    // Each fallback step is guarded on its own so that a failing report cannot
                    // prevent the UI error message.
                    try {
                        CTIUtils.insertReportData("sdk.bravirix.channel.minigame.pay.error",
                                "stage=callback&errMsg=" + safe(t.getMessage()));
                    } catch (Throwable ignored) {
                    }
                    try {
                        outer.sendMesUIH(3031, 1,
                                "MSG_PAYCHANNEL_PAY_ERROR", "callback exception");
                    } catch (Throwable ignored) {
                    }
                }
            }
        });

        // Logged once the bridge call returns, which can be before the partner's result arrives.
        CTILog.d(TAG, "Pay called!");
    }

    @Override
    public void postPay() {
        super.postPay();
        CTILog.d(TAG, "Post pay, purchase data = " + mPurchasedData);
    }

    @Override
    public void prePay() {
        CTILog.d(TAG, "mini-game channel prePay called!");
        super.prePay();
    }
}
