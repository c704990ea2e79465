package com.tencent.wagameglobal

import android.util.Log
import com.tencent.mmkv.MMKV
import com.tencent.wxa.extendbase.WxaExtendBaseContxt
import com.tencent.wxa.extendbase.storage.IMiniGameMMKVFactory
import com.tencent.wxa.extendbase.storage.IMiniGameMMKVHandler
import java.io.File

/**
 * 小游戏MMKV工厂类
 * 提供MMKV实例的创建和管理功能
 */
class WxaGameMMKVFactory : IMiniGameMMKVFactory {

    companion object {
        const val TAG = "WaGameMMKVImpl"
    }

    /**
     * 获取MMKV实例
     *
     * 注意：此实现依赖WMPF AAR中已初始化的MMKV，未初始化时返回null。
     *
     * @param mmkvID MMKV实例ID
     * @return 小游戏MMKV处理器
     */
    override fun getMMKV(mmkvID: String): IMiniGameMMKVHandler? {
        // A null or empty root dir means MMKV has not been initialized, so null is returned
        // instead of opening an instance.
        val rootDir = MMKV.getRootDir()
        if (rootDir.isNullOrEmpty()) {
            Log.w(TAG, "getMMKV: MMKV must be initialized in the WMPF AAR")
            return null
        }

        // Must run before mmkvWithID. Opening the instance creates the new data file, and the copy
        // below is then skipped.
        repairMMKV(mmkvID)
        // Multi-process mode lets several processes open the same ID.
        val mmkv = MMKV.mmkvWithID(mmkvID, MMKV.MULTI_PROCESS_MODE)
        return WaGameMMKVHandler(mmkv)
    }

    /**
     * 修复MMKV数据（从旧路径迁移）
     * @param mmkvID MMKV实例ID。
     */
    private fun repairMMKV(mmkvID: String) {
        // 检查 game_wmpf_storage 目录，如果存在 mmkvID 对应的文件,
        // 则删除 game_wmpf_storage 目录下的文件，将存在的mmkv数据迁移到新的路径
        if (mmkvID.startsWith("game_globle_")) {
            // Any failure here is only logged. The instance is still opened from the new path.
            try {
                // 获取旧路径
                val appContext = WxaExtendBaseContxt.application
                val filesDir = appContext.filesDir
                val oldMMKVDir = File(filesDir, "game_wmpf_storage")

                // 获取新路径
                val newMMKVDir = File(MMKV.getRootDir())

                // 旧数据文件和crc文件
                val oldDataFile = File(oldMMKVDir, mmkvID)
                val oldCrcFile = File(oldMMKVDir, "$mmkvID.crc")

                // 新数据文件和crc文件
                val newDataFile = File(newMMKVDir, mmkvID)
                val newCrcFile = File(newMMKVDir, "$mmkvID.crc")

                // Copies only when no new data file exists, so existing data at the new path is
                // never overwritten. Without its crc file the old data is neither copied nor deleted.
                if (oldDataFile.exists() && !newDataFile.exists()) {
                    // 复制文件
                    if (oldCrcFile.exists()) {
                        oldDataFile.copyTo(newDataFile, overwrite = false)
                        oldCrcFile.copyTo(newCrcFile, overwrite = false)

                        oldDataFile.delete()
                        oldCrcFile.delete()
                        Log.i(TAG, "repairMMKV: migrated $mmkvID from old path")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "repairMMKV failed for $mmkvID: ${e.message}")
            }
        }
    }
}
