/*
 * Copies versioned offline data bundled in the app's assets into the app's private files
 * directory, and skips the work when a marker file already records an equal or newer version.
 * findLatestOfflineData picks the highest-numbered asset among folders named wxaofflinedata-N and
 * zips named wxaofflinedata-N.zip. extractWxaOfflineData sends a folder through copyAssetFolder
 * and a zip through unzipSafely, and both write into the wxaofflinedata_temp staging directory.
 * copyFolder then merges staging into wxaofflinedata and deletes staging, and a JSON marker
 * holding version and time is written only after that merge returns. Outcomes reach the caller
 * through WxaOfflineDataExtractCallback.
 */
package com.tencent.luggage.wxaapi

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal object WxaOfflineApi {

    /**
     * 解压并复制 assets 中最新版本的离线数据，已是最新版本时跳过
     * zip 文件: assets/wxaofflinedata-<版本号>.zip
     * 文件夹: assets/wxaofflinedata-<版本号>
     * 目标目录: [Context.getFilesDir]/wxaofflinedata
     */
    suspend fun extractWxaOfflineData(
        context: Context,
        callback: WxaOfflineDataExtractCallback?
    ): Unit = withContext(Dispatchers.IO) {
        // Anything that escapes the asset lookup or the marker read is caught here and reported
        // through onFailure with the exception message.
        try {
            val targetDir = context.filesDir
            // The marker sits directly in filesDir beside the data directory, under the name
            // .wxaofflinedata_extracted.
            val markerFile = File(targetDir, MARKER_FILE_NAME)
            findLatestOfflineData(context, object : LatestOfflineDataCallback {
                override fun onLatestOfflineDataFound(assetsFileName: String, isDir: Boolean) {
                    // 检查是否需要解压：比较版本号
                    val currentMarker = parseMarker(markerFile)
                    val assetVersion = assetsFileName.extractVersionFromFileName()
                    // Extraction goes ahead when there is no readable marker or the asset version
                    // is strictly greater. For example, with marker 5, asset 5 is skipped, asset 6
                    // is extracted, and asset 4 is also skipped, so a lower bundled version never
                    // replaces newer data.
                    if (currentMarker != null && !assetVersion.compareVersion(currentMarker.version)) {
                        Log.i(TAG, "Offline data is up to date: version=${currentMarker.version}")
                        callback?.onNoUpdateNeeded(currentMarker.version)
                        // This return leaves only the anonymous callback method; the surrounding
                        // withContext block then finishes normally.
                        return
                    }

                    if (isDir) {
                        // assets 中为文件夹，直接复制
                        try {
                            // logSectionTimeCost resets logLastTime through its lambda, so each
                            // logged duration covers only its own step.
                            var logLastTime = System.currentTimeMillis()
                            // 1. 在sandboxDir创建一个tempDir，来作为文件夹解压的临时文件夹
                            // 2. 从assets复制所有内容到tempDir当中
                            copyAssetFolder(context, assetsFileName, File(targetDir, DESTINATION_TEMP_DIR))
                            logSectionTimeCost("copyAssetsFolder", logLastTime) { logLastTime = it }
                            // 3. 将 tempDir⬇️ 当中所有内容 复制到 sandboxDir⬇️
                            // 合并 OffLineAppids 文件中的 appid
                            copyFolder(File(targetDir, DESTINATION_TEMP_DIR), File(targetDir, DESTINATION_DIR))
                            logSectionTimeCost("copyFolder", logLastTime) { logLastTime = it }
                            // The marker is written only after both copies return, so a throw
                            // mid-copy leaves the old version recorded and the next run retries.
                            // writeMarker swallows its own errors, so onSuccess still fires if the
                            // marker cannot be saved.
                            writeMarker(markerFile, VersionMarker(
                                version = assetVersion,
                                timestamp = System.currentTimeMillis()
                            ))

                            Log.i(TAG, "Offline data copied successfully: version=$assetVersion")
                            callback?.onSuccess(assetVersion)
                        } catch (e: Exception) {
                            "Failed to copy asset folder: $assetsFileName".also {
                                Log.e(TAG, it, e)
                                callback?.onFailure(it)
                            }
                        }
                    } else {
                        // assets 中为 zip 文件，解压后复制
                        if (extractAndUnzipData(context, assetsFileName, targetDir)) {
                            // extractAndUnzipData reports failure as false rather than throwing,
                            // which is why this branch logs without an exception object.
                            writeMarker(markerFile, VersionMarker(
                                version = assetVersion,
                                timestamp = System.currentTimeMillis()
                            ))
                            Log.i(TAG, "Offline data extracted successfully: version=$assetVersion")
                            callback?.onSuccess(assetVersion)
                        } else {
                            "Failed to extract offline data: $assetsFileName".also {
                                Log.e(TAG, it)
                                callback?.onFailure(it)
                            }                        }
                    }
                }

                override fun onLatestOfflineDataNotFound() {
                    Log.w(TAG, "No offline data file found in assets")
                    callback?.onNoDataFound()
                }

            })
        } catch (e: Exception) {
            val error = "Failed to extract offline data: ${e.message}"
            Log.e(TAG, error, e)
            callback?.onFailure(error)
        }
    }

    /**
     * 异步解压并复制离线数据
     */
    fun extractWxaOfflineDataAsync(
        context: Context,
        callback: WxaOfflineDataExtractCallback?
    ) {
        // The coroutine starts on the main dispatcher, but extractWxaOfflineData switches to
        // Dispatchers.IO, so every callback method runs on an IO thread.
        MainScope().launch {
            extractWxaOfflineData(context, callback)
        }
    }

    /**
     * Every method has an empty default body, so implementers override only the outcomes they
     * need.
     */
    interface WxaOfflineDataExtractCallback {
        fun onSuccess(newVersion: Int) {}
        fun onNoUpdateNeeded(currentVersion: Int) {}
        fun onNoDataFound() {}
        fun onFailure(error: String) {}
    }

    private const val TAG = "AssetsUtil"
    /**
     * Both patterns are anchored and need at least one digit; this one rejects any suffix, and the
     * zip pattern requires exactly .zip.
     */
    private const val OFFLINE_DATA_PATTERN = """^wxaofflinedata-\d+$"""
    private const val OFFLINE_ZIP_DATA_PATTERN = """^wxaofflinedata-\d+\.zip$"""
    private const val DESTINATION_DIR = "wxaofflinedata"
    private const val DESTINATION_TEMP_DIR = "wxaofflinedata_temp"
    private const val MARKER_FILE_NAME = ".${DESTINATION_DIR}_extracted"
    /**
     * A file with this exact name is merged by comma-separated id in handleSpecificFile rather
     * than overwritten.
     */
    private const val OFFLINE_APP_IDS_FILE = "OffLineAppids"

    internal interface LatestOfflineDataCallback {
        fun onLatestOfflineDataFound(assetsFileName: String, isDir: Boolean)
        fun onLatestOfflineDataNotFound()
    }

    /**
     * Persisted as a JSON object with version and timestamp keys through toMap and read back
     * through fromJSON.
     */
    internal data class VersionMarker(
        val version: Int,
        val timestamp: Long
    ) {
        fun toMap(): Map<String, Any?> {
            return mapOf(
                "version" to version,
                "timestamp" to timestamp
            )
        }
        companion object {
            /**
             * optInt and optLong yield 0 for missing keys, so a marker without a version reads as
             * version 0, and any asset version above 0 then triggers extraction.
             */
            fun fromJSON(json: JSONObject): VersionMarker {
                return VersionMarker(
                    version = json.optInt("version"),
                    timestamp = json.optLong("timestamp")
                )
            }
        }
    }

    /**
     * 从 assets 目录中寻找匹配模式的最新的版本号文件
     * @param pattern 文件名匹配模式，如 ^wxaofflinedata-\d+$
     */
    private fun findLatestOfflineDataFileName(context: Context, pattern: String): String? {
        // Only top-level asset names are listed. The result is null when nothing matches, and
        // among equal versions the first listed name wins.
        return context.assets.list("")?.filter { fileName ->
            fileName.matches(pattern.toRegex())
        }?.maxByOrNull { fileName ->
            fileName.extractVersionFromFileName()
        }
    }

    private fun String.extractVersionFromFileName(): Int {
        // For example, "wxaofflinedata-12.zip" becomes "12" and then 12. A digit run too long for
        // Int makes toIntOrNull return null, so the version becomes 0.
        return this.removePrefix("wxaofflinedata-").removeSuffix(".zip") .toIntOrNull() ?: 0
    }

    /**
     * 从 assets 中找到最新版本的离线数据，版本相同时优先匹配形如 wxaofflinedata-${number} 的文件夹
     */
    // 回调的第二个参数表示是否是文件夹
    internal fun findLatestOfflineData(
        context: Context,
        callback: LatestOfflineDataCallback
    ) {
        // Yields at most two candidates, the best folder and the best zip, each tagged with its
        // version and a folder flag. maxByOrNull keeps the first of equal maxima, and folders are
        // produced first. So wxaofflinedata-7 beats wxaofflinedata-7.zip, while folder 7 loses to
        // zip 8.
        val fileName = sequenceOf(OFFLINE_DATA_PATTERN, OFFLINE_ZIP_DATA_PATTERN)
            .mapNotNull { pattern ->
                findLatestOfflineDataFileName(context, pattern)?.let { filename ->
                    Triple(filename, filename.extractVersionFromFileName(),
                        pattern == OFFLINE_DATA_PATTERN)
                }
            }
            .maxByOrNull { it.second }

        if (fileName != null) {
            callback.onLatestOfflineDataFound(fileName.first, fileName.third)
        } else {
            callback.onLatestOfflineDataNotFound()
        }
    }

    /**
     * 解压并复制到目标目录
     */
    internal fun extractAndUnzipData(
        context: Context,
        assetsFileName: String,
        targetDir: File
    ): Boolean {
        return try {
            var logLastTime = System.currentTimeMillis()
            context.assets.open(assetsFileName).use { inputStream ->
                // 1. 解压到指定目录
                unzipSafely(inputStream, targetDir)
            }
            // unzipSafely writes under targetDir/wxaofflinedata_temp because of its default root
            // name, which is why the merge below reads from that directory.
            logSectionTimeCost("unzipAssets", logLastTime) { logLastTime = it }
            // 2. 复制数据
            // 合并 OffLineAppids 文件中的 appid
            copyFolder(File(targetDir, DESTINATION_TEMP_DIR), File(targetDir, DESTINATION_DIR))
            logSectionTimeCost("copyFolder", logLastTime) { logLastTime = it }
            // If the zip produced no staging directory, for example because it held only skipped
            // entries, copyFolder throws and this method returns false.
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to extract and unzip data: $assetsFileName", e)
            false
        }
    }

    private fun unzipSafely(
        zipFileStream: InputStream,
        targetDir: File,
        // 解压后的根目录名称，替换压缩包内的第一级目录
        rootDirectoryName: String? = DESTINATION_TEMP_DIR
    ) {
        // The trailing separator on the canonical target path stops a sibling directory whose name
        // merely starts with the same text from passing the prefix check.
        ZipInputStream(zipFileStream).use { zis ->
            val targetCanonicalPath = targetDir.canonicalPath + File.separator
            var zipEntry = zis.nextEntry
            while (zipEntry != null) {
                // 跳过无用文件和隐藏文件
                if (shouldSkipEntry(zipEntry.name)) {
                    zis.closeEntry()
                    zipEntry = zis.nextEntry
                    continue
                }
                var entryName: String? = null
                // With a null root name, entry paths are kept exactly as stored in the archive.
                if (rootDirectoryName == null) {
                    entryName = zipEntry.name
                } else {
                    entryName = if (!zipEntry.name.contains(File.separator)) {
                        // 根目录的文件，放到 rootDirectoryName 下
                        rootDirectoryName + File.separator + zipEntry.name
                    } else {
                        // entry.name 可以兼容子目录，替换第一级目录名称为 rootDirectoryName
                        var list = zipEntry.name.split(File.separator).toMutableList()
                        // For example, "wxaofflinedata-3/pages/a.js" becomes
                        // "wxaofflinedata_temp/pages/a.js", and a root-level "a.js" becomes
                        // "wxaofflinedata_temp/a.js", so the archive's own top folder name never
                        // matters.
                        if (list.size > 1) {
                            list[0] = rootDirectoryName
                            list.joinToString(File.separator)
                        } else {
                            zipEntry.name
                        }
                    }
                }
                // canonicalPath resolves ".." segments, so an entry like "x/../../y" lands outside
                // targetDir and is skipped by the check below.
                val file = File(targetDir, entryName)
                // 路径安全检查
                if (!file.canonicalPath.startsWith(targetCanonicalPath)) {
                    Log.w(TAG, "Skipping suspicious zip entry: ${zipEntry.name}")
                    zis.closeEntry()
                    zipEntry = zis.nextEntry
                    continue
                }
                if (zipEntry.isDirectory) {
                    file.mkdirs()
                } else {
                    // Parent directories are created here because an archive may list files
                    // without first listing their directory entries; an existing file is
                    // overwritten.
                    file.parentFile?.mkdirs()
                    file.outputStream().use { output ->
                        zis.copyTo(output)
                    }
                }
                zis.closeEntry()
                zipEntry = zis.nextEntry
            }
        }
    }

    /**
     * 判断是否应该跳过 zip 条目
     */
    private fun shouldSkipEntry(entryName: String): Boolean {
        // The "__MACOSX" test matches anywhere in the path, so the whole metadata tree is skipped,
        // not just its top folder.
        return entryName.contains("__MACOSX") ||
                entryName.endsWith(".DS_Store")
    }

    // region copy folder
    /**
     * 以指定逻辑复制资源
     * 1. whiteList 合并
     */
    @Throws(IllegalArgumentException::class)
    internal fun copyFolder(source: File, target: File, overwrite: Boolean = true, deleteSourceAfterCopy: Boolean = true) {
        // The extraction paths catch this as a general Exception and turn it into a failure
        // result.
        if (!source.exists() || !source.isDirectory) {
            throw IllegalArgumentException("源文件夹不存在或不是文件夹")
        }

        // 创建目标文件夹
        if (!target.exists()) {
            target.mkdirs()
        }

        // 遍历并复制所有文件和子文件夹
        source.listFiles()?.forEach { sourceFile ->
            val targetFile = File(target, sourceFile.name)
            // Subdirectories come back here through handleSpecificFile with the same flags, so
            // each nested source directory is deleted after its contents, before the root.
            handleSpecificFile(sourceFile, targetFile, overwrite, deleteSourceAfterCopy)
        }

        // 删除源文件夹（可选）
        if (deleteSourceAfterCopy) {
            // The Boolean result of deleteRecursively is ignored, so leftover staging files do not
            // fail the copy.
            source.deleteRecursively()
        }
    }

    /**
     * 以指定逻辑复制资源
     * 1. 从 assets 目录复制整个文件夹到指定目录
     * @param context Android 上下文
     * @param assetFolderPath assets 中的文件夹路径
     * @param targetDir 目标文件目录
     * @param overwrite 是否覆盖已存在的文件
     * @throws IOException 复制过程中发生的异常
     */
    @Throws(IOException::class)
    internal fun copyAssetFolder(
        context: Context,
        assetFolderPath: String,
        targetDir: File,
        overwrite: Boolean = true
    ) {
        try {
            // 确保目标目录存在
            if (!targetDir.exists()) {
                targetDir.mkdirs()
            }

            // 获取 assets 中该路径下的所有文件和文件夹
            val assetFileList = context.assets.list(assetFolderPath) ?: emptyArray()

            for (assetFileName in assetFileList) {
                // An empty folder path stands for the assets root, so no leading slash is added.
                val assetPath = if (assetFolderPath.isEmpty()) {
                    assetFileName
                } else {
                    "$assetFolderPath/$assetFileName"
                }

                // A path counts as a folder only when listing it returns entries, so an empty
                // asset folder goes to the file branch.
                val targetFile = File(targetDir, assetFileName)

                // 判断是文件还是文件夹
                if (context.assets.list(assetPath)?.isNotEmpty() == true) {
                    // 是文件夹，递归复制
                    copyAssetFolder(context, assetPath, targetFile, overwrite)
                } else {
                    // 是文件，直接复制
                    if (overwrite || !targetFile.exists()) {
                        // With overwrite false, an existing target file is left untouched.
                        copyAssetToFile(context, assetPath, targetFile)
                    }
                }
            }

            Log.d(TAG, "Successfully copied asset folder: $assetFolderPath to ${targetDir.absolutePath}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to copy asset folder: $assetFolderPath", e)
            // Rethrown after logging so extractWxaOfflineData's folder branch reports the failure
            // through its callback.
            throw e
        }
    }

    /**
     * 以指定逻辑复制资源
     * 1. 从 assets 复制单个文件到目标位置
     * @param context Android 上下文
     * @param assetPath assets 中的文件路径
     * @param targetFile 目标文件
     * @throws IOException 复制过程中发生的异常
     */
    @Throws(IOException::class)
    private fun copyAssetToFile(
        context: Context,
        assetPath: String,
        targetFile: File
    ) {
        // The parent directory must already exist; copyAssetFolder creates it before recursing or
        // copying.
        context.assets.open(assetPath).use { inputStream ->
            FileOutputStream(targetFile).use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        }
    }

    /**
     * 以指定逻辑复制资源
     * 1. 合并增量内容
     * @param sourceFile 源文件或文件夹
     * @param targetFile 目标文件或文件夹
     * @param overwrite 是否覆盖已存在的文件
     */
    @Throws(IOException::class)
    private fun handleSpecificFile(sourceFile: File, targetFile: File, overwrite: Boolean, deleteSourceAfterCopy: Boolean) {
        // A path that is neither a directory nor a regular file, such as one removed meanwhile, is
        // skipped silently.
        if (sourceFile.isDirectory) {
            // 递归复制子文件夹
            copyFolder(sourceFile, targetFile, overwrite, deleteSourceAfterCopy)
        } else if (sourceFile.isFile) {
            // 复制文件
            if (!targetFile.exists()) {
                // A new target is copied first, so a first-time OffLineAppids merges with itself
                // and keeps the source ids. Other new files are copied a second time when
                // overwrite is true.
                copyFile(sourceFile, targetFile)
            }
            if (sourceFile.name == OFFLINE_APP_IDS_FILE) {
                // The id merge runs whatever overwrite says. For example, target "a,b" and source
                // "b,c" give "a,b,c". An empty source adds an empty entry, so "a,b" becomes
                // "a,b,".
                val existingIds = targetFile.readText().split(",")
                val sourceId = sourceFile.readText().split(",")
                targetFile.writeText(
                    (existingIds + sourceId).distinct().joinToString(",")
                )
            } else if (overwrite) {
                copyFile(sourceFile, targetFile)
            }
        }
    }

    /**
     * FileOutputStream creates or truncates the target, so its old contents are fully replaced.
     */
    @Throws(IOException::class)
    private fun copyFile(sourceFile: File, targetFile: File) {
        FileInputStream(sourceFile).use { input ->
            FileOutputStream(targetFile).use { output ->
                input.copyTo(output)
            }
        }
    }
    // endregion copy folder

    // region Marker file
    /**
     * 写入版本标记
     */
    @SuppressLint("LogNotTimber")
    internal fun writeMarker(markerFile: File, marker: VersionMarker) {
        // Failures are only logged, so callers cannot tell whether the marker was saved.
        runCatching {
            markerFile.writeText(JSONObject(marker.toMap()).toString())
        }.onFailure { throwable ->
            Log.e(TAG, "writeMarker failed", throwable)
        }
    }

    /**
     * 读取版本标记
     */
    @SuppressLint("LogNotTimber")
    internal fun parseMarker(markerFile: File): VersionMarker? {
        // A missing marker yields null, which the caller treats as never extracted.
        if (!markerFile.exists()) {
            return null
        }
        // Unreadable or malformed JSON also yields null after logging, which forces a fresh
        // extraction.
        return runCatching {
            VersionMarker.fromJSON(JSONObject(markerFile.readText()))
        }.onFailure { throwable ->
            Log.e(TAG, "parseMarker failed", throwable)
        }.getOrNull()
    }
    // endregion Marker file

    private fun logSectionTimeCost(section: String, logLastTime: Long, refreshTime: (Long) -> Unit) {
        // refreshTime receives the same timestamp used to compute the duration, so the next
        // section starts exactly where this one ended.
        val timeCost = System.currentTimeMillis().also { refreshTime(it) } - logLastTime
        Log.d(TAG, "$section: $timeCost")
    }

    /**
     * True only when strictly greater, so equal versions count as up to date.
     */
    internal fun Int.compareVersion(other: Int) : Boolean{
        return this > other
    }

}
