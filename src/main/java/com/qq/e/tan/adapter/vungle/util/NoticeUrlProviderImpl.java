/*
 * Fills bid notice URL templates by literal replacement of auction macros with the given price; a
 * null or empty template yields an empty string rather than null.
 */
package com.qq.e.tan.adapter.vungle.util;

import android.text.TextUtils;

import com.qq.e.tan.interfaces.INoticeUrlProvider;

/**
 * ç«ä»· Notice URL å®ç° - Vungle é€‚é…
 *
 * æ³¨æ„ï¼šå®ç°äº† INoticeUrlProvider æ¥å£
 */
public class NoticeUrlProviderImpl implements INoticeUrlProvider {

    private static final String NOT_HIGHEST_RTB_BIDDER = "102";

    @Override
    public String getAssembledWinNoticeUrl(String nurl, String price) {
        if (!TextUtils.isEmpty(nurl)) {
            // Every occurrence of the macro is replaced, not just the first, and any other macros
            // are left as they are.
            return nurl.replace("${AUCTION_PRICE}", price);
        }
        return "";
    }

    @Override
    public String getAssembledLossNoticeUrl(String lurl, String price) {
        if (!TextUtils.isEmpty(lurl)) {
            // The loss reason macro always receives the fixed code in NOT_HIGHEST_RTB_BIDDER,
            // whatever price is passed.
            return lurl.replace("${AUCTION_LOSS}", NOT_HIGHEST_RTB_BIDDER)
                    .replace("${AUCTION_PRICE}", price);
        }
        return "";
    }

    @Override
    public String getAssembledImpNoticeUrl(String impUrl, String price) {
        if (!TextUtils.isEmpty(impUrl)) {
            return impUrl.replace("${AUCTION_PRICE}", price);
        }
        return "";
    }
}
