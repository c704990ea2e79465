/*
 * Stores strings in an MMKV instance picked per signed-in user. Each getMMKV call asks the SDK for
 * the current user ID, turns it into a store ID, and reopens storage if that ID changed since the
 * last call. The store ID is the salted MD5 hex of the user ID, or "0" when no ID is available or
 * hashing fails, so those cases share one store. The cached user fields and handler are only
 * changed inside the synchronized getMMKV. setString and getString fall back to false or the
 * default value when no instance exists.
 */
package com.tencent.wagameglobal

import android.util.Log
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.storage.IMiniGameMMKVHandler
import java.security.MessageDigest

object GameGlobalStorage {
    private val TAG = "GameGlobalStorage"

    // 存储ID名称前缀
    private const val STORAGE_ID_NAME = "game_globle_"
    
    // 当前用户的MMKV实例
    private var userMMKV: IMiniGameMMKVHandler? = null
    private var userIdMd5: String? = null
    private var userId: String? = null

    // 存储当前用户的storeId，用于检测innerUserId的变化
    private var userStoreId: String? = null
    
    /**
     * 创建MMKV实例
     * @param storeId 存储ID
     * @return IMiniGameMMKVHandler? MMKV实例，如果创建失败则返回null
     */
    private fun createMMKVWithUserStoreId(storeId: String): IMiniGameMMKVHandler? {
        return try {
            // A null factory yields null through the safe call. With no user ID the store name is
            // the prefix followed by 0.
            WxaExtendBaseContxt.miniGameSdkInternalApi.getMiniGameMMKVFactoryInternal()?.getMMKV(
                "${STORAGE_ID_NAME}${storeId}"
            )
        } catch (e: Exception) {
            Log.e(TAG, "createMMKVWithUser Failed: ${e.message}")
            null
        }
    }
    
    /**
     * 获取当前用户的storeId
     * @return String 存储ID
     */
    private fun getUserStoreId(): String {
        // 获取内部用户ID
        val innerUserId =
            WxaExtendBaseContxt.miniGameSdkInternalApi.getUserIdInternal().takeIf { !it.isNullOrEmpty() }
        // 用户ID不一样，需要更新userIdMd5
        if (innerUserId != null) {
            // Rehashes only when the ID changed or the cached hash is missing, so repeated calls
            // reuse the stored hash.
            if (userId != innerUserId) {
                userId = innerUserId
                userIdMd5 = md5(userId!!)
            } else if (userIdMd5.isNullOrEmpty()) {
                userIdMd5 = md5(userId!!)
            }
            return userIdMd5!!
        }
        return "0"
    }
    
    /**
     * MD5哈希函数
     * @param input 输入字符串
     * @return String MD5哈希值
     */
    private fun md5(input: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            // The salt is appended before hashing, and each digest byte becomes two lowercase hex
            // digits, giving 32 characters.
            val digest = md.digest("$input${"_wmpf_salt_"}".toByteArray())
            digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log.e(TAG, "MD5 hash failed: ${e.message}")
            "0"
        }
    }
    
    /**
     * 获取MMKV实例 - 根据当前用户ID动态获取
     * @return IMiniGameMMKVHandler? MMKV实例，如果创建失败则返回null
     */
    @Synchronized
    private fun getMMKV(): IMiniGameMMKVHandler? {
        val currentStoreId = getUserStoreId()
        // 检查storeId是否发生变化
        if (userStoreId != currentStoreId) {
            // storeId发生变化，需要重新创建MMKV实例
            userStoreId = currentStoreId
            // Closes the previous user's handler before replacing it. If creation then fails,
            // userMMKV stays null and the next call with the same store ID retries through the
            // branch below.
            userMMKV?.close()
            userMMKV = createMMKVWithUserStoreId(userStoreId!!)
            Log.w(TAG, "User ID changed, created new MMKV instance for user: ${userId}")
        } else if (userMMKV == null) {
            // 第一次创建
            userMMKV = createMMKVWithUserStoreId(userStoreId!!)
            Log.i(TAG, "Created new MMKV instance for user: ${userId}")
        }
        return userMMKV
    }

    /**
     * 保存字符串到mmkv，值为空时删除该键
     */
    fun setString(key: String, value: String?): Boolean {
        getMMKV()?.let {
            // A null or empty value deletes the key, so a later getString returns its default.
            if(value.isNullOrEmpty()) {
                it.removeValueForKey(key)
            } else {
                it.setString(key, value)
            }
            
        } ?: return false
        // True only means an instance was available; the write result is not checked.
        return true
    }

    /**
     * 获取存在mmkv中的值
     */
    fun getString(key: String, defaultValue: String = ""): String {
        // The default is returned both for a missing key and when no instance can be created.
        return getMMKV()?.getString(key, defaultValue) ?: defaultValue
    }
}
