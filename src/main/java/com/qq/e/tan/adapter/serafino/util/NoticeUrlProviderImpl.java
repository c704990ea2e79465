package com.qq.e.tan.adapter.serafino.util;

import android.text.TextUtils;

import com.qq.e.tan.interfaces.INoticeUrlProvider;

/**
 * AdSurge ADN 的 RTB 回调拼接实现
 * <p>
 * AuctionLoss 使用固定值 {@value #NOT_HIGHEST_RTB_BIDDER}。
 * <p>
 * 注意：不要混淆此类与 {@link BidderTokenProviderImpl} ——
 * 前者负责回调 URL 拼接，后者负责获取 Bidder Token。
 */
public class NoticeUrlProviderImpl implements INoticeUrlProvider {

    /**
     * AuctionLoss 参数值："102"。
     */
    private static final String NOT_HIGHEST_RTB_BIDDER = "102";

    /**
     * 获取竞胜通知 URL（RTB 场景：竞得）
     * <p>
     * 流程：直接替换 {@code ${AUCTION_PRICE}} 宏为实际价格。
     *
     * @param origin   ADN 服务端返回的原始回调字符串
     * @param adnPrice 价格
     * @return 已替换价格宏的完整 URL，原始字符串为空时返回空字符串
     */
    @Override
    public String getAssembledWinNoticeUrl(String origin, String adnPrice) {
        // A null or empty origin yields "" rather than null. adnPrice must not be null, because
        // String.replace throws on a null replacement.
        if (!TextUtils.isEmpty(origin)) {
            // Every ${AUCTION_PRICE} occurrence is replaced. Any ${AUCTION_LOSS} in a win URL is
            // left as is.
            return origin.replace("${AUCTION_PRICE}", adnPrice);
        }
        return "";
    }

    /**
     * 获取竞价失败通知 URL（RTB 场景：未竞得）
     * <p>
     * 流程：
     * <ol>
     *   <li>替换 {@code ${AUCTION_LOSS}} 为固定值 {@value #NOT_HIGHEST_RTB_BIDDER}</li>
     *   <li>替换 {@code ${AUCTION_PRICE}} 为实际 ADN 价格</li>
     * </ol>
     *
     * @param origin   ADN 服务端返回的原始回调字符串（含 ${AUCTION_LOSS} 和 ${AUCTION_PRICE} 宏）
     * @param adnPrice ADN 实际出价
     * @return 已替换宏的完整 URL，原始字符串为空时返回空字符串
     */
    @Override
    public String getAssembledLossNoticeUrl(String origin, String adnPrice) {
        if (!TextUtils.isEmpty(origin)) {
            // The macros are distinct, so order does not matter.
            // "p=${AUCTION_PRICE}&l=${AUCTION_LOSS}" with price "1.5" becomes "p=1.5&l=102".
            return origin
                    .replace("${AUCTION_LOSS}", NOT_HIGHEST_RTB_BIDDER)
                    .replace("${AUCTION_PRICE}", adnPrice);
        }
        return "";
    }

    /**
     * 获取广告曝光通知 URL
     * <p>
     * 替换 {@code ${AUCTION_PRICE}} 宏为实际 ADN 价格，
     * 并替换 {@code ${AUCTION_LOSS}} 为 {@value #NOT_HIGHEST_RTB_BIDDER}。
     *
     * @param origin   ADN 服务端返回的原始回调字符串
     * @param adnPrice ADN 实际出价
     * @return 已替换宏的完整 URL，原始字符串为空时返回空字符串
     */
    @Override
    public String getAssembledImpNoticeUrl(String origin, String adnPrice) {
        if (!TextUtils.isEmpty(origin)) {
            // Impression URLs also get ${AUCTION_LOSS} set to 102, the same value used for loss
            // notices.
            return origin
                    .replace("${AUCTION_PRICE}", adnPrice)
                    .replace("${AUCTION_LOSS}", NOT_HIGHEST_RTB_BIDDER);
        }
        return "";
    }
}
