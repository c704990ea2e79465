package com.qq.e.tan.interfaces;

import java.util.Map;

/**
 * Prices and revenue are longs. AbstractBaseAd gives defaults: revenue 0, no video completion, a
 * null request id, an empty extra map, and no-op notifications.
 */
public interface IBaseAdnAd {

    /**
     * 是否支持回调视频播放完成事件
     * 
     * @return true-支持视频完成事件回调 false-不支持视频完成事件回调
     */
    boolean supportVideoCompletion();

    /**
     * 上报胜出
     *
     * @param adnBidPrice adn返回的出价
     */
    void sendWinNotification(long adnBidPrice);

    /**
     * 上报失败
     *
     * @param adnBidPrice    adn返回的出价
     * @param lossReason     失败码
     * @param winnerAdnIdStr 竞胜方
     */
    void sendLossNotification(long adnBidPrice, int lossReason, String winnerAdnIdStr);

    /**
     * 上报Bid实际出价
     *
     * @param adnBidPrice adn返回的实际出价
     */
    void setBidEcpm(long adnBidPrice);

    /**
     * 获取请求id
     *
     * @return 请求id
     */
    String getReqId();

    /**
     * 获取扩展字段
     *
     * @return extra
     */
    Map<String, Object> getExtraInfo();

    /**
     * 设置payload信息
     *
     * @param payload payload
     */
    void setPayload(String payload);

    /**
     * 获取广告的实时收益
     * 
     * @return 该广告的预估实时收益
     */
    long getC2SRevenueInMacro();
}
