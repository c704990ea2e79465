package com.tencent.wxa.extendbase.storage

/**
 * MMKV工厂通用抽象Api定义
 */
interface IMiniGameMMKVFactory {

    /**
     * 获取一个MMKV存储实例
     * @param mmkvID mmkvID，MMKV唯一标识
     * @return MMKV实例
     */
    fun getMMKV(mmkvID: String): IMiniGameMMKVHandler?
}
