package com.tencent.wxa.extendbase.ad

/**
 * banner广告加载参数
 */
data class BannerAdLoadParams(
    var gameAppId: String? = null,
    // 广告位ID
    val adPositionId: String,
    // banner广告实例id
    val bannerId: String,
    // 广告位的x坐标
    var posX: Int,
    // 广告位的y坐标
    var posY: Int,
    // 广告位的宽度
    var width: Int,
    // 广告位的高度
    var height: Int,
    // 上报数据
    var reportData: String? = null,
    // 额外扩展参数
    var extendParams: String? = null
)
