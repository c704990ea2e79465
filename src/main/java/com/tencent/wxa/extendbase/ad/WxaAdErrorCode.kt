/*
 * Pairs each ad error with a distinct negative Int code, -1 through -10, and a Chinese message
 * read through getMessage; the code is public while the message field stays private.
 */
package com.tencent.wxa.extendbase.ad

/**
 * 广告相关错误码和错误信息统一管理
 */
enum class WxaAdErrorCode(
    val code: Int,
    private val message: String,
) {
    // 尚未初始化完成
    NOT_INITIALIZED(-1, "广告模块未初始化完成"),
    INIT_FAILED(-2, "广告模块初始化失败"),
    INVALID_PARAMS(-3, "传入数据错误或参数不合法"),
    DOING_INIT(-4, "广告模块正在初始化中"),
    ACTIVITY_NOT_FOUND(-5, "未找到activity"),
    AD_INVALID(-6, "广告不可用"),
    AD_LOADING(-7, "广告正在加载中"),
    AD_LOAD_FAILED(-8, "广告加载失败"),
    AD_VIDEO_PLAY_FAILED(-9, "广告视频播放失败"),
    CHANNEL_NOT_SUPPORTED(-10, "当前包不支持指定的广告平台"),
    ;

    fun getMessage(): String {
        return this.message
    }
}
