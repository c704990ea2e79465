/*
 * Supplies stub restore hooks for CTIBaseRestore that do no restoring work. Each hook logs its
 * name under one tag. init reports code 0 to its callback at once, and getPurchaseList passes null
 * to its callback. getInAppMessages and postProvide only log and leave their callbacks uncalled.
 */
package com.bravirix.oversea.business.payhub.minigame;

import android.content.Context;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.business.CTIBaseRestore;
import com.bravirix.oversea.newapi.response.ICTICallback;
import com.bravirix.oversea.newapi.response.ICallback;
import com.bravirix.oversea.newapi.response.IGetPurchaseCallback;

import java.util.List;

public class CTIRestore extends CTIBaseRestore {

    /**
     * Log tag shared by all four hooks.
     */
    private static final String TAG = "CTIMiniGameReApplyReceipt";
    @Override
    public void init(Context context, ICallback paramICallback) {
        CTILog.i(TAG, "init");
        paramICallback.callback(0);
    }

    @Override
    public void getInAppMessages(Context paramContext,
                                 ICallback paramICallback) {
        CTILog.i(TAG, "getInAppMessages");
    }

    @Override
    public void getPurchaseList(Context paramContext,
                                IGetPurchaseCallback paramIGetPurchaseList) {
        CTILog.i(TAG, "getPurchaseList");
        // Callers receive null here rather than an empty list, so they need a null check.
        paramIGetPurchaseList.callback(null);
    }

    @Override
    public void postProvide(List<String> paramList,
                            ICTICallback paramICTICallback) {
        CTILog.i(TAG, "postProvide");
    }

}
