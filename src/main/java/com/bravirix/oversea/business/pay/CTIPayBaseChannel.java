/*
 * Base for pay channels that drives one order through a main-thread Handler. start stores the
 * view, model and pay info, creates UIHandler and then calls init; subclasses post message codes
 * to UIHandler, and handleMessage maps each code to the next step. A receipt goes to provide,
 * which asks the server through the reporter to deliver the goods. Every ending goes through
 * finish to the shared instance's callBackError with the model's orderKey, so start must run
 * before any pay, message or finish.
 */
package com.bravirix.oversea.business.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravirix.comm.CTILog;
import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.oversea.business.InstanceHolder;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.data.CTIPayReceipt;
import com.bravirix.oversea.newnetwork.http.ReporterHolder;

import org.json.JSONObject;

/**
 * A pay channel. start runs init, which answers on UIHandler: 3019 ready (then prePay and pay),
 * 3020 failed. pay answers 3030 with a receipt (then postPay and provide on the server), 3017
 * cancelled, 3031/3033 failed. The outcome ends the order through CTIPayManager.callBackError.
 */
public abstract class CTIPayBaseChannel {
    public CTIPayModel mModel;
    public CTIPayBaseView mView;
    public Handler UIHandler;
    private JSONObject payInfo;

    public final void start(CTIPayBaseView view, CTIPayModel model, JSONObject info) {
        mView = view;
        mModel = model;
        payInfo = info;
        // The handler runs on the main looper whatever thread posts, so pay, provide and finish
        // start on the UI thread.
        UIHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        // init comes last because it may post 3019 right away, as CTIWebPay does, and that needs
        // UIHandler and payInfo already set.
        init();
    }

    public abstract void init();

    /** Whether the channel's receipt is delivered through the provide cgi. */
    public boolean isSdkProvide() {
        // Passed as the first argument of requestProvide; false unless a channel overrides it.
        return false;
    }

    public void pay(Activity activity, JSONObject obj) {
        // mModel may still be null here, in which case the entry carries an empty billNo.
        ReportDataHolder.reportStore.addEntry("sdk.bravirix.pay.channel.pay",
                "billNo=" + (mModel != null ? mModel.getBillNo() : ""));
    }

    public void prePay() {
        CTILog.d("CTIPayBaseChannel", "prePay");
    }

    public void postPay() {
        CTILog.d("CTIPayBaseChannel", "postPay");
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3019:
                prePay();
                // mView must be set; pay receives the info object given to start.
                pay(mView.getActivity(), payInfo);
                break;
            case 3020:
                finish(new CTIResponse(CTIResponse.PAY_ERROR, "3020", "pay channel init failed"));
                break;
            case 3030:
                postPay();
                // msg.obj must be a CTIPayReceipt, or the cast throws ClassCastException.
                provide((CTIPayReceipt) msg.obj);
                break;
            case 3017:
                // The cancel text is msg.obj as a string, and "null" when nothing was attached.
                finish(new CTIResponse(CTIResponse.PAY_CANCEL, "3017", String.valueOf(msg.obj)));
                break;
            default:
                // Any other code ends with PAY_ERROR and the code as text: what 3031 with obj "x"
                // gives error code "3031" and message "x".
                finish(new CTIResponse(CTIResponse.PAY_ERROR, String.valueOf(msg.what), String.valueOf(msg.obj)));
                break;
        }
        // Returning true marks every message as handled by this callback.
        return true;
    }

    /** Asks the server to deliver the goods for the receipt; its answer is the pay result. */
    private void provide(CTIPayReceipt receipt) {
        GlobalData gd = GlobalData.singleton();
        // Only the bill number, the receipt signature, pf, pfKey, the request and the receipt are
        // sent, with empty strings elsewhere; receipt must not be null.
        ReporterHolder.reporter.requestProvide(isSdkProvide(), "", "", mModel.getBillNo(), "", receipt.receipt_sig,
                gd.pf, gd.pfKey, "", mModel.getRequest(), receipt, new HttpCallback() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // A reply with resultCode 0 is success; for example, resultCode 1004
                        // becomes PAY_ERROR with "1004" and the server's message.
                        finish(response.resultCode == 0
                                ? new CTIResponse(CTIResponse.PAY_SUCCESS, "0", "success")
                                : new CTIResponse(CTIResponse.PAY_ERROR, String.valueOf(response.resultCode), response.resultMsg));
                    }

                    @Override
                    public void onFailure(HttpResponse response) {
                        finish(new CTIResponse(CTIResponse.PAY_ERROR, String.valueOf(response.resultCode), response.resultMsg));
                    }

                    @Override
                    public void onStop(HttpResponse response) {
                        finish(new CTIResponse(CTIResponse.PAY_ERROR, "stop", "provide stopped"));
                    }
                });
    }

    protected void finish(CTIResponse response) {
        // The order is looked up by the model's orderKey, so mModel must be set by start before
        // any ending.
        InstanceHolder.sharedInstance.callBackError(mModel.orderKey, response);
    }
}
