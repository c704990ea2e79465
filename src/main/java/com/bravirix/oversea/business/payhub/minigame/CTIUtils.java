/*
 * Holds the report keys for the minigame steps and a helper that writes a result into the shared
 * report store. Each of the four steps (init, pay, product info and receipt reapply) has a time
 * tag plus start, in-progress, end and error keys. insertReportData formats a result and a count
 * as one string and adds it to ReportDataHolder.reportStore, so every call appends to that one
 * process-wide list.
 */
package com.bravirix.oversea.business.payhub.minigame;

import com.bravirix.oversea.comm.ReportDataHolder;

public class CTIUtils {
    /**
     * Time tag for init; the four keys after it mark the start, in-progress, end and error stages
     * of that same step.
     */
    public static final String TIME_TAG_MINIGAME_INIT = "minigame_init";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_INIT_START = "sdk.bravirix.channel.minigame.init.start";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_INITING = "sdk.bravirix.channel.minigame.initing";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_INIT_END = "sdk.bravirix.channel.minigame.init.end";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_INIT_ERROR = "sdk.bravirix.channel.minigame.init.error";

    /**
     * Pay step: time tag, then its four stage keys.
     */
    public static final String TIME_TAG_MINIGAME_PAY = "minigame_pay";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PAY_START = "sdk.bravirix.channel.minigame.pay.start";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PAYING = "sdk.bravirix.channel.minigame.paying";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PAY_END = "sdk.bravirix.channel.minigame.pay.end";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PAY_ERROR = "sdk.bravirix.channel.minigame.pay.error";

    /**
     * Product-info step: time tag, then its four stage keys.
     */
    public static final String TIME_TAG_MINIGAME_PRODUCTINFO = "minigame_productinfo";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PRODUCTINFO_START = "sdk.bravirix.channel.minigame.productinfo.start";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PRODUCTINFO_ING = "sdk.bravirix.channel.minigame.productinfo.ing";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PRODUCTINFO_END = "sdk.bravirix.channel.minigame.productinfo.end";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_PRODUCTINFO_ERROR = "sdk.bravirix.channel.minigame.productinfo.error";

    /**
     * Receipt-reapply step: time tag, then its four stage keys.
     */
    public static final String TIME_TAG_MINIGAME_REAPPLY_RECEIPT = "minigame_reapply_receipt";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_REAPPLY_RECEIPT_START = "sdk.bravirix.channel.minigame.reapply.receipt.start";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_REAPPLY_RECEIPT_ING = "sdk.bravirix.channel.minigame.reapply.receipt.ing";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_REAPPLY_RECEIPT_END = "sdk.bravirix.channel.minigame.reapply.receipt.end";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_REAPPLY_RECEIPT_ERROR = "sdk.bravirix.channel.minigame.reapply.receipt.error";

    /**
     * These three keys have no matching time tag or stage set.
     */
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_SDK_CALL = "sdk.bravirix.channel.minigame.sdk.call";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_SDK_RESPONSE = "sdk.bravirix.channel.minigame.sdk.response";
    public static final String SDK_BRAVIRIX_CHANNEL_MINIGAME_SDK_ORDER_RESULT = "sdk.bravirix.channel.minigame.sdk.order.result";


    /**
     * Defaults the count to "0", so insertReportData(key, "ok") stores "result=ok&times=0".
     */
    public static void insertReportData(String paramString1, String paramString2) {
        insertReportData(paramString1, paramString2, "0");
    }

    /**
     * Stores the value as a query-style string. For example, insertReportData(key, "ok", "3") adds
     * "result=ok&times=3" under key. Parts are joined as given, without escaping. An empty key is
     * dropped by the store.
     */
    public static void insertReportData(String paramString1,
                                        String paramString2, String paramString3) {
        // A null result or count is joined as the text "null", so the value handed to the store is
        // never empty and is always kept.
        ReportDataHolder.reportStore.addEntry(paramString1, "result="
                + paramString2 + "&times=" + paramString3);
    }
}
