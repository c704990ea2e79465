/*
 * Fills the macro placeholders in bidding notice URLs. Win and impression URLs get the price and a
 * phase label; loss URLs get a fixed loss reason and the price. A null or empty template always
 * returns "". A null price with a non-empty template throws, since String.replace rejects a null
 * replacement.
 */
package com.qq.e.tan.adapter.meta.util;

import android.text.TextUtils;

import com.qq.e.tan.interfaces.INoticeUrlProvider;

public class NoticeUrlProviderImpl implements INoticeUrlProvider {

    /**
     * Substituted for the ${AUCTION_LOSS} macro in every loss notice.
     */
    private static final String NOT_HIGHEST_RTB_BIDDER = "102";

    @Override
    public String getAssembledWinNoticeUrl(String winBeadingNoticeUrl, String price) {
        if (!TextUtils.isEmpty(winBeadingNoticeUrl)) {
            // Example: "p=${AUCTION_PRICE}&ph=${PHASE}" with price "1.5" becomes
            // "p=1.5&ph=auction". Each macro is replaced at every place it occurs.
            winBeadingNoticeUrl = winBeadingNoticeUrl.replace("${AUCTION_PRICE}", price);
            winBeadingNoticeUrl = winBeadingNoticeUrl.replace("${PHASE}", "auction");
            return winBeadingNoticeUrl;
        }
        return "";
    }

    @Override
    public String getAssembledLossNoticeUrl(String lossBeadingNoticeUrl, String price) {
        if (!TextUtils.isEmpty(lossBeadingNoticeUrl)) {
            lossBeadingNoticeUrl = lossBeadingNoticeUrl.replace("${AUCTION_LOSS}", NOT_HIGHEST_RTB_BIDDER);
            lossBeadingNoticeUrl = lossBeadingNoticeUrl.replace("${AUCTION_PRICE}", price);
            return lossBeadingNoticeUrl;
        }
        return "";
    }

    @Override
    public String getAssembledImpNoticeUrl(String impDeadingNoticeUrl, String price) {
        if (!TextUtils.isEmpty(impDeadingNoticeUrl)) {
            impDeadingNoticeUrl = impDeadingNoticeUrl.replace("${AUCTION_PRICE}", price);
            // Same substitution as the win URL, except that the phase is "display".
            impDeadingNoticeUrl = impDeadingNoticeUrl.replace("${PHASE}", "display");
            return impDeadingNoticeUrl;
        }
        return "";
    }
}
