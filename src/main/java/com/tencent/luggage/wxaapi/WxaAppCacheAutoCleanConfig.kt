package com.tencent.luggage.wxaapi

/**
 * 小程序缓存的自动清理配置。
 * 以下参数几乎不需要更改，请勿随意调整
 * @param enable 是否开启自动清理功能
 * @param maxCacheSize 最大缓存，超过该值则会触发清理；默认为200M
 * @param targetCacheSizeRatio 目标清理比例值，当缓存大于maxCacheSize时，清理到maxCacheSize*targetCacheSizeRatio；默认值为0.5
 */
data class WxaAppCacheAutoCleanConfig(
    val enable: Boolean = true,
    val maxCacheSize: Long = 200 * 1024 * 1024,
    val targetCacheSizeRatio: Float = 0.5f
)
