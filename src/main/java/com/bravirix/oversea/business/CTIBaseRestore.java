/*
 * Abstract per-channel restore whose subclasses supply the channel calls. restore records the
 * channel and a one-shot callback, then starts init with an HttpResultHandler bound to this
 * restore. startReProvide fetches what the channel still holds as bought and either ends at once
 * with 0 when nothing is left or hands the list to postProvide, whose answer ends the restore.
 * callbackOut is the single exit: it answers the stored callback at most once per restore call.
 */
package com.bravirix.oversea.business;

import android.content.Context;

import com.bravirix.oversea.newapi.response.ICTICallback;
import com.bravirix.oversea.newapi.response.ICallback;
import com.bravirix.oversea.newapi.response.IGetPurchaseCallback;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;

import java.util.List;

/**
 * A channel's restore: init, then deliver again (postProvide) what the channel still holds as
 * bought, then show the channel's in-app messages. callbackOut ends the restore.
 */
public abstract class CTIBaseRestore {
    protected String channel = "";
    /**
     * Set by restore and cleared by callbackOut; null means no restore is waiting for an answer,
     * so further callbackOut calls do nothing.
     */
    protected CallbackWrapper restoreCallback;

    public abstract void init(Context context, ICallback callback);

    public abstract void getInAppMessages(Context context, ICallback callback);

    public abstract void getPurchaseList(Context context, IGetPurchaseCallback callback);

    public abstract void postProvide(List<String> purchases, ICTICallback callback);

    public void restore(Context context, String channel, CallbackWrapper callback) {
        this.channel = channel;
        this.restoreCallback = callback;
        init(context, new HttpResultHandler(this, context));
    }

    public void startReProvide(Context context) {
        getPurchaseList(context, purchases -> {
            if (purchases == null || purchases.isEmpty()) {
                callbackOut(0, "no purchase to reprovide");
            } else {
                // postProvide's code and message become the restore's result, since callbackOut
                // has the (code, msg) shape ICTICallback expects.
                postProvide(purchases, this::callbackOut);
            }
        });
    }

    public void showInAppMessages(Context context) {
        getInAppMessages(context, new ReportCallback(1));
    }

    public void callbackOut(int code, String msg) {
        if (restoreCallback != null) {
            CallbackWrapper callback = restoreCallback;
            // Cleared before the call so a second callbackOut, even one made from inside the
            // callback, does nothing, and a restore started from within the callback keeps its new
            // callback.
            restoreCallback = null;
            callback.callback(code, msg);
        }
    }
}
