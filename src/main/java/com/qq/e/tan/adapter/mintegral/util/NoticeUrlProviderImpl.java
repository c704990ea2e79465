/*
 * Builds auction notice URLs by substituting macros in the URLs the caller passes in. An empty or
 * null URL yields an empty string, and impression URLs are always returned empty.
 */
package com.qq.e.tan.adapter.mintegral.util;

import android.text.TextUtils;

import com.qq.e.tan.interfaces.INoticeUrlProvider;

public class NoticeUrlProviderImpl implements INoticeUrlProvider {

    /**
     * Fixed loss reason code written in place of ${AUCTION_LOSS}.
     */
    private static final String NOT_HIGHEST_RTB_BIDDER = "102";

    @Override
    public String getAssembledWinNoticeUrl(String winNoticeUrl, String secondPrice) {
        if (!TextUtils.isEmpty(winNoticeUrl)) {
            // Every occurrence of the macro is replaced; a null secondPrice makes String.replace
            // throw NullPointerException.
            return winNoticeUrl.replace("${AUCTION_MIN_TO_WIN}", secondPrice);
        }
        return "";
    }

    @Override
    public String getAssembledLossNoticeUrl(String bidFailNoticeUrl, String winPrice) {
        if (!TextUtils.isEmpty(bidFailNoticeUrl)) {
            // For example, "…r=${AUCTION_LOSS}&p=${AUCTION_MIN_TO_WIN}" with winPrice "1.5"
            // becomes "…r=102&p=1.5".
            return bidFailNoticeUrl.replace("${AUCTION_LOSS}", NOT_HIGHEST_RTB_BIDDER).replace("${AUCTION_MIN_TO_WIN}", winPrice);
        }
        return "";
    }

    @Override
    public String getAssembledImpNoticeUrl(String impUrl, String price) {
        return "";
    }
}
