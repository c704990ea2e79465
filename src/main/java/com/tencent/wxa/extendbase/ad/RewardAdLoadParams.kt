/*
 * Reward video load inputs: position id required; force refresh defaults to false, user id and
 * other strings to null.
 */
package com.tencent.wxa.extendbase.ad

data class RewardAdLoadParams(
    // 广告位id
    val adPositionId: String,
    // 用户id
    val userId: String? = null,
    // 是否强制刷新
    val isForceRefresh: Boolean = false,
    // 自定义数据
    val customData: String? = null,
    // 上报数据
    val reportData: String? = null,
    // 扩展参数
    val extendParams: String? = null
)
