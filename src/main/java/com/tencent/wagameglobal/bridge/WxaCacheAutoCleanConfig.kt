package com.tencent.wagameglobal.bridge

/**
 * Auto cache clean configuration.
 *
 * Semantics:
 * - enable: whether auto cache clean feature is enabled.
 * - maxCacheSize: maximum allowed cache size.
 * - targetCacheSizeRatio: suggested target ratio (0~1) of maxCacheSize
 *   after cleaning (e.g., 0.7 means shrink to 70% of maxCacheSize).
 */
data class WxaCacheAutoCleanConfig(
    val enable: Boolean,
    val maxCacheSize: Long,
    val targetCacheSizeRatio: Float
)
