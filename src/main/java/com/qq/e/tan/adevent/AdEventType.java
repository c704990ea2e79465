/*
 * Integer ids carried in AdEvent.eventId. All are 100 or more, as AdEvent's constructor expects,
 * and each must stay unique since AdEvent.getTypeName switches on them; NO_AD has no name case
 * there.
 */
package com.qq.e.tan.adevent;

public interface AdEventType {
    /**
     * 加载广告成功
     */
    int AD_LOADED = 100;
    /**
     * 无广告填充
     */
    int NO_AD = 101;
    /**
     * 广告曝光
     */
    int AD_EXPOSED = 103;
    /**
     * 广告激励
     */
    int AD_REWARD = 104;
    /**
     * 广告点击
     */
    int AD_CLICKED = 105;
    /**
     * 广告关闭
     */
    int AD_CLOSED = 106;
    /**
     * 广告出错
     */
    int AD_ERROR = 107;
    /**
     * 广告渲染失败
     */
    int AD_RENDER_FAILED = 110;
    /**
     * 视频开始播放
     */
    int VIDEO_START = 202;
    /**
     * 视频停止播放
     */
    int VIDEO_STOP = 203;
    /**
     * 视频播放完成
     */
    int VIDEO_COMPLETE = 204;

    /**
     * 广告激励校验失败
     */
    int AD_REWARD_FAILED = 205;
}
