/*
 * Fills auction macros in Bigo notice URLs with no currency conversion: win and loss URLs get the
 * price, loss URLs also get the fixed loss code 102, and impression URLs always come back as an
 * empty string.
 */
package com.qq.e.tan.adapter.bigo.util;

import android.text.TextUtils;

import com.qq.e.tan.interfaces.INoticeUrlProvider;

/**
 * Bigo Ads 广告竞价 URL 宏替换的工具类实现
 *
 * <p> 该工具将 URL 中的 "${AUCTION_PRICE}" 和 "${AUCTION_LOSS}"
 * 宏替换成竞价价格和竞败原因，URL 为空时返回空字符串。
 */
public class NoticeUrlProviderImpl implements INoticeUrlProvider {

    private static final String NOT_HIGHEST_RTB_BIDDER = "102";

    @Override
    public String getAssembledWinNoticeUrl(String noticeUrl, String winPrice) {
        if(!TextUtils.isEmpty(noticeUrl)) {
            //不做货币转换
            return noticeUrl.replace("${AUCTION_PRICE}", winPrice);
        } else {
            return "";
        }
    }

    @Override
    public String getAssembledLossNoticeUrl(String noticeUrl, String winPrice) {
        // For example, a loss URL ending in loss=${AUCTION_LOSS}&p=${AUCTION_PRICE} with winPrice
        // 1.20 becomes loss=102&p=1.20; a null or empty URL returns an empty string.
        if(!TextUtils.isEmpty(noticeUrl)) {
            //不做货币转换
            return noticeUrl.replace("${AUCTION_LOSS}", NOT_HIGHEST_RTB_BIDDER).
                    replace("${AUCTION_PRICE}", winPrice);
        } else {
            return "";
        }
    }

    @Override
    public String getAssembledImpNoticeUrl(String noticeUrl, String winPrice) {
        return "";
    }

}
