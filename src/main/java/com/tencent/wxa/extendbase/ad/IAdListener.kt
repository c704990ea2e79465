/*
 * Playback events: close says whether the user was rewarded; also click, show start, and error
 * with code and message.
 */
package com.tencent.wxa.extendbase.ad

interface IAdListener {

    /**
     * 广告关闭
     */
    fun onAdClose(rewarded: Boolean)

    /**
     * 广告点击
     */
    fun onAdClick()

    /**
     * 广告开始展示
     */
    fun onAdShow()

    /**
     * 广告错误
     */
    fun onAdError(code: Int, msg: String)

}
