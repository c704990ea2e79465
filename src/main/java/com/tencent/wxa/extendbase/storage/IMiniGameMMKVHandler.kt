package com.tencent.wxa.extendbase.storage

/**
 * MMKV存储通用抽象Api定义
 */
interface IMiniGameMMKVHandler {

    /**
     * 存放String
     * @param key key
     * @param value 值
     */
    fun setString(key: String, value: String)

    /**
     * 获取String
     * @param key key
     * @param defaultValue 默认值
     * @return 对应的值
     */
    fun getString(key: String, defaultValue: String? = null): String?

    /**
     * 存放boolean
     * @param key key
     * @param value 值
     */
    fun setBoolean(key: String, value: Boolean)

    /**
     * 获取boolean
     * @param key key
     * @param defaultValue 默认值
     * @return 对应的值
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    /**
     * 移除指定的key
     * @param key key
     */
    fun removeValueForKey(key: String)

    /**
     * 关闭mmkv的实例
     */
    fun close()
}
