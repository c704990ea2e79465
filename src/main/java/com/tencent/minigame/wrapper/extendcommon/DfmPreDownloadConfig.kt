package com.tencent.minigame.wrapper.extendcommon

/**
 * DFM 预下载配置
 */
class DfmPreDownloadConfig
