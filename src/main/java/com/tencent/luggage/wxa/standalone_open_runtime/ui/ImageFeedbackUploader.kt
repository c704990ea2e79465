/*
 * Lets a feedback page pick images, turn each one into a compressed JPEG under the app's files
 * directory, upload it by HTTP PUT to signed URLs fetched in batches, and then submit the feedback
 * text with the file ids of the finished uploads. Each accepted image is enqueued at once: it
 * takes an IDLE slot from the URL pool and runs on a small executor, or waits in a pending queue
 * until a slot frees up or a URL request returns. The selection, URL pool, queue, running tasks,
 * results and counters are guarded by the instance monitor. startUploadCenter should run before
 * images are added so the executor exists. submitFeedback waits on a latch sized to the
 * outstanding uploads before calling the feedback service.
 */
package com.tencent.luggage.wxa.standalone_open_runtime.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.luggage.wxa.feedback.GameFeedbackService
import com.tencent.luggage.wxa.fl.GameDataTransfer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 图片反馈上传器
 *
 * 负责图片选择、压缩、缓存、通过 URL 池上传以及提交反馈。
 */
internal class ImageFeedbackUploader(
    private val context: Context,
    private val appId: String
) : FeedbackDelegate {

    /**
     * Random UUID with hyphens removed, 32 hex characters; it names the per-feedback storage
     * directory and is sent with every URL request and with the final submission.
     */
    val feedbackId: String = UUID.randomUUID().toString().replace("-", "")
    /**
     * Stays empty until setSourceUrl is called; submitFeedback refuses to run while it is empty,
     * and the value is also sent with each URL request.
     */
    private var sourceUrl: String = ""

    // ---- 图片列表 ----
    private val selectedImages = mutableListOf<ImageInfo>()

    // ---- 上传 URL 管理 ----
    @Volatile private var uploadKey: String = ""
    /**
     * Signed upload slots keyed by fileId; entries are never removed here, only given a new state,
     * or a new url and expiry when a later response returns the same fileId.
     */
    private val urlPool = mutableListOf<UrlItem>()
    /**
     * Images in FIFO order that found no usable slot; drainPendingQueue hands them out as slots
     * become IDLE.
     */
    private val pendingImages = mutableListOf<ImageInfo>()

    // ---- 异步上传 ----
    private var uploadExecutor: ExecutorService? = null
    /**
     * Image id to its slot, for uploads that have been submitted but have not yet reached
     * onUploadFinished.
     */
    private val runningTasks = mutableMapOf<String, RunningTask>()
    /**
     * One entry per finished, non-cancelled upload, successful or not; releaseImageUrl removes the
     * entry when that image is deleted later.
     */
    private val completedResults = mutableListOf<UploadedResult>()
    /**
     * Images enqueued and not released; together with completedCount it sizes the latch in
     * waitForAllComplete.
     */
    @Volatile private var totalCount = 0
    @Volatile private var completedCount = 0
    /**
     * Created only by waitForAllComplete; until then the countDown calls on it are skipped because
     * it is null.
     */
    private var completionLatch: CountDownLatch? = null
    /**
     * Reset to false by startUploadCenter and checked before enqueueing, before a queued task
     * runs, between upload chunks and before a URL request.
     */
    private val stopped = AtomicBoolean(false)
    /**
     * Guards requestUploadUrls so at most one URL request is in flight; it is cleared as soon as
     * the response handler runs.
     */
    private val requestingUrls = AtomicBoolean(false)
    /**
     * Ids deleted while their upload was still running; onUploadFinished checks this set to drop
     * the result instead of recording it.
     */
    private val cancelledIds = mutableSetOf<String>()
    /**
     * Seconds a signed URL stays valid, taken from the latest URL response; zero means the
     * response gave none and a one-hour expiry is used.
     */
    @Volatile private var signValidDuration: Int = 0

    // ---- 回调 ----
    private var remainingCountListener: ((remainingCount: Int) -> Unit)? = null
    private var resultCallback: ((success: Boolean, result: String) -> Unit)? = null
    private var progressCallback: ((progress: UploadProgress) -> Unit)? = null
    private val uploadClient = GameFeedbackService(context)

    /**
     * Set when the picker is requested and cleared only by closePicker, so uploadImages rejects a
     * second open until the host calls closePicker.
     */
    @Volatile private var pickerOpen = false
    /**
     * True from the start of submitFeedback until the service replies or the submit thread throws;
     * while it is set, new selections are refused and a second submit is rejected.
     */
    @Volatile private var submitting = false
    /**
     * Every listener and callback is posted through this handler, so the host receives them on the
     * main thread whatever thread produced them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // ==================== 配置 ====================

    fun setSourceUrl(url: String) { sourceUrl = url }
    fun setRemainingCountListener(listener: ((Int) -> Unit)?) { remainingCountListener = listener }
    fun setResultCallback(callback: ((success: Boolean, result: String) -> Unit)?) { resultCallback = callback }
    /**
     * The callback is read when the result is delivered, so a callback replaced after the submit
     * started is the one invoked.
     */
    fun getResultCallback(): ((success: Boolean, result: String) -> Unit)? = resultCallback
    fun setProgressCallback(callback: ((progress: UploadProgress) -> Unit)?) { progressCallback = callback }

    // ==================== 上传中心生命周期 ====================

    fun startUploadCenter() {
        Log.i("GameFeedback", "startUploadCenter: feedbackId=$feedbackId, appId=$appId")
        // Clears all upload state so one instance can serve a new session; the flags are atomic or
        // volatile and are reset outside the lock, and the collections are cleared inside it.
        stopped.set(false)
        requestingUrls.set(false)
        uploadKey = ""
        signValidDuration = 0
        synchronized(this) {
            urlPool.clear(); pendingImages.clear(); runningTasks.clear()
            completedResults.clear(); cancelledIds.clear()
            totalCount = 0; completedCount = 0
        }
        // Interrupts any uploads still running from the previous session before the new executor
        // replaces it.
        uploadExecutor?.shutdownNow()
        // With zero core threads and an unbounded queue, the executor adds a worker only when none
        // is running, so queued uploads run one after another on a single thread; an idle worker
        // ends after 70 seconds.
        uploadExecutor = ThreadPoolExecutor(0, 3, 70L, TimeUnit.SECONDS, LinkedBlockingQueue())
    }

    // ==================== 图片管理（线程安全） ====================

    @Synchronized
    fun snapshotSelectedImages(): List<ImageInfo> = ArrayList(selectedImages)

    /**
     * Returns the accepted images in input order, or nothing while submitting. Images with an
     * empty originalUri are never treated as duplicates. Example: with 7 selected and 4 offered,
     * one of them already selected by URI, the duplicate is dropped and the first 2 of the other 3
     * are taken, leaving 9 selected.
     */
    @Synchronized
    fun addSelectedImages(images: List<ImageInfo>): List<ImageInfo> {
        if (submitting) return emptyList()
        val remain = MAX_IMAGE_COUNT - selectedImages.size
        val existed = selectedImages.map { it.originalUri }.filter { it.isNotEmpty() }.toSet()
        val acceptedImages = images.filter { info ->
            info.originalUri.isEmpty() || !existed.contains(info.originalUri)
        }.take(remain)
        selectedImages += acceptedImages
        for (img in acceptedImages) {
            // enqueueImage runs while this lock is held; the monitor is re-entrant, so its own
            // synchronized blocks do not deadlock.
            enqueueImage(img)
        }
        return acceptedImages
    }

    /**
     * The host must call this when its picker closes; until then uploadImages keeps refusing.
     */
    fun closePicker() { pickerOpen = false }

    // ==================== FeedbackDelegate 实现 ====================

    override fun uploadImages(): String {
        // Returns a JSON status string at once; the picker itself is opened by the host through
        // remainingCountListener, and maxCount tells the page how many more images fit.
        if (pickerOpen) {
            return """{"status":"error","message":"图片选择器已打开"}"""
        }
        val remaining = getRemainingSlots()
        if (remaining <= 0) {
            return """{"status":"error","message":"已达到最大图片数量限制(${MAX_IMAGE_COUNT}张)"}"""
        }
        openPicker()
        return JSONObject().apply {
            put("status", "ok")
            put("message", "正在打开图片选择器")
            put("maxCount", remaining)
        }.toString()
    }

    /**
     * addSelectedImages never lets the list grow past MAX_IMAGE_COUNT, so this ranges from 0 to 9.
     */
    @Synchronized
    fun getRemainingSlots(): Int {
        return MAX_IMAGE_COUNT - selectedImages.size
    }

    /**
     * Marks the picker open and posts the free slot count, clamped to 0..MAX_IMAGE_COUNT, to the
     * listener on the main thread.
     */
    private fun openPicker() {
        pickerOpen = true
        val remainSlots = MAX_IMAGE_COUNT - selectedImages.size
        mainHandler.post {
            remainingCountListener?.invoke(remainSlots.coerceAtMost(MAX_IMAGE_COUNT).coerceAtLeast(0))
        }
    }

    /**
     * Removes the image from the selection, deletes its compressed file and lets releaseImageUrl
     * undo its upload bookkeeping. remainingCount in the reply is the number of images still
     * selected, not the number of free slots.
     */
    @Synchronized
    override fun deleteImage(imageId: String): String {
        val image = selectedImages.find { it.id == imageId }
        if (image != null) {
            selectedImages.remove(image)
            deleteImageFile(image.localPath)
            releaseImageUrl(image.id)
            return JSONObject().apply {
                put("status", "ok")
                put("remainingCount", selectedImages.size)
            }.toString()
        }
        return """{"status":"error","message":"未找到指定图片"}"""
    }

    /**
     * Replies ok as soon as the worker thread starts, and the real outcome arrives later through
     * resultCallback. An empty sourceUrl fails both ways at once: an error reply and a false
     * callback.
     */
    override fun submitFeedback(feedbackJsonStr: String): String {
        if (sourceUrl.isEmpty()) {
            mainHandler.post { resultCallback?.invoke(false, "webURL is empty") }
            return """{"result":"error","message":"webURL is empty"}"""
        }
        // 防止重复提交
        if (submitting) {
            return """{"result":"error","message":"正在提交中，请勿重复提交"}"""
        }
        // Set before the snapshot is taken, so any later addSelectedImages call returns nothing
        // and the snapshot holds the full selection.
        submitting = true

        // 快照当前图片
        val images: List<ImageInfo>? = synchronized(this@ImageFeedbackUploader) {
            // The copy fixes which images are submitted even if the selection changes later; null
            // stands for no images.
            val snapshot = ArrayList(selectedImages)
            if (snapshot.isEmpty()) null else snapshot
        }

        // Runs off the caller's thread because waiting for the uploads can block for up to 120
        // seconds.
        Thread {
            try {
                // 没有图片直接提交
                val results = if (images?.isNotEmpty() == true) {
                    Log.d("GameFeedback", "等待图片上传完成，共${images.size}张")
                    // Asks again for URLs when an earlier request failed, so images still waiting
                    // for one are uploaded.
                    ensureUrlPool()
                    // Blocks until every outstanding upload finishes or 120 seconds pass; after a
                    // timeout the results gathered so far are used.
                    waitForAllComplete(120_000L)
                } else emptyList()

                // Lets queued tasks finish but accepts no new ones; with the field null,
                // submitTask then runs any upload directly on the calling thread.
                uploadExecutor?.shutdown(); uploadExecutor = null

                val imageFileIds = if (images?.isNotEmpty() == true) {
                    val resultMap = results.associateBy { it.imageId }
                    // File ids follow the order of the selection snapshot. Images without a result,
                    // whose upload failed or with an empty file id are dropped.
                    images.mapNotNull { img -> resultMap[img.id]?.takeIf { it.success }?.fileId?.takeIf { it.isNotEmpty() } }
                } else emptyList()

                // uploadKey is the one from the latest URL response and is empty if no response
                // has arrived.
                uploadClient.submitFeedback(
                    appId, sourceUrl, feedbackId, feedbackJsonStr, uploadKey, imageFileIds,
                    object : GameFeedbackService.SubmitCallback {
                        override fun onResult(result: GameFeedbackService.SubmitResult) {
                            // Cleared before the callback is posted, so the host may submit again
                            // from inside it; on success the stored images and the selection are
                            // wiped first.
                            submitting = false
                            if (result.errorCode == 0) {
                                cleanFeedbackImages(context, feedbackId)
                                synchronized(this@ImageFeedbackUploader) {
                                    selectedImages.clear()
                                }
                            }
                            mainHandler.post { getResultCallback()?.invoke(result.errorCode == 0, result.message) }
                        }
                    }
                )
            } catch (e: Exception) {
                // An exception thrown while waiting or mapping results reports failure with its
                // message instead of the service's result.
                submitting = false
                mainHandler.post { resultCallback?.invoke(false, e.message ?: "Unknown error") }
            }
        }.start()

        return """{"result":"ok"}"""
    }

    /**
     * Serialises the current selection in order; preview_url is the address from buildImageUrl,
     * not a file path.
     */
    @Synchronized
    override fun getImageList(): String {
        return JSONArray().apply {
            for (image in selectedImages) {
                put(JSONObject().apply {
                    put("id", image.id)
                    put("preview_url", image.localUrl)
                    put("fileName", image.fileName)
                    put("size", image.size)
                    put("width", image.width)
                    put("height", image.height)
                    put("timestamp", image.timestamp)
                })
            }
        }.toString()
    }

    // ==================== 图片处理 ====================

    /** 图片信息 */
    data class ImageInfo(
        val id: String,
        val originalUri: String,
        val localPath: String,
        val localUrl: String,
        val fileName: String,
        val size: Long,
        val width: Int,
        val height: Int,
        val mimeType: String,
        val timestamp: Long
    )

    /**
     * Builds the reply for an import: addedCount is how many images were accepted and
     * requestedCount how many were asked for, so the page can tell how many were dropped.
     */
    fun buildImagesJson(images: List<ImageInfo>, requestedCount: Int): String {
        return JSONObject().apply {
            put("images", JSONArray(images.map { image ->
                JSONObject().apply {
                    put("id", image.id)
                    put("preview_url", image.localUrl)
                }
            }))
            put("hasProgress", true)
            put("addedCount", images.size)
            put("requestedCount", requestedCount)
        }.toString()
    }

    /**
     * Compresses the picked image into this feedback's directory and describes the result. It
     * returns null when compression fails or throws, so callers skip that image. The id is the
     * first 16 hex characters of a fresh UUID and also forms the file name.
     */
    fun createImageInfo(context: Context, uri: Uri): ImageInfo? {
        return try {
            val uuid = UUID.randomUUID().toString()
            val imageId = uuid.replace("-", "").take(16)
            val fileName = "img_${imageId}.jpg"

            // Creates the directory, with its creation-time marker, on first use.
            val feedbackFile = getFeedbackFile(context, BUSINESS_TYPE_FEEDBACK, feedbackId)
            val result = compressImage(context, uri, feedbackFile, fileName, CompressConfig())

            if (result != null) {
                val localUrl = buildImageUrl(feedbackId, fileName)
                ImageInfo(
                    id = imageId,
                    originalUri = uri.toString(),
                    localPath = result.outputPath,
                    localUrl = localUrl,
                    fileName = fileName,
                    size = result.fileSize,
                    width = result.width,
                    height = result.height,
                    mimeType = result.mimeType,
                    timestamp = System.currentTimeMillis()
                )
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("GameFeedback", "处理图片失败: ${e.message}", e)
            null
        }
    }

    /**
     * Processes URIs one by one on the calling thread. Progress reports (processed, total) after
     * every URI whether or not it succeeded, e.g. (2, 3) after a failed second image. The returned
     * list is not added to the selection here.
     */
    fun importImages(context: Context, uris: List<Uri>, progressCallback: ((Int, Int) -> Unit)? = null): List<ImageInfo> {
        val images = mutableListOf<ImageInfo>()
        uris.forEachIndexed { index, uri ->
            createImageInfo(context, uri)?.let { images.add(it) }
            progressCallback?.invoke(index + 1, uris.size)
        }
        Log.i("GameFeedback", "批量处理完成: ${images.size}/${uris.size} 成功")
        return images
    }

    /**
     * Builds the preview address of a stored image from the feedback id and the file name; no
     * request is made here.
     */
    fun buildImageUrl(feedbackId: String, fileName: String): String {
        return "https://game.local.example/feedback/$feedbackId/$fileName"
    }

    // ==================== 文件管理 ====================

    companion object {
        /**
         * Upper bound on selected images, and also the batch size asked for in every URL request.
         */
        private const val MAX_IMAGE_COUNT = 9

        private const val BUSINESS_TYPE_FEEDBACK = "feedback"
        /**
         * Chunk size for streaming a file in doHttpUpload, so stop checks and progress reports
         * happen between chunks.
         */
        private const val BUFFER_SIZE = 8 * 1024

        private const val STORAGE_ROOT = "game_wmpf_storage"
        /**
         * Name of the marker file that holds the directory's creation time in milliseconds.
         */
        private const val FILE_CREATED_AT = ".created_at"
        /**
         * Seven days in milliseconds, 604800000.
         */
        private const val CLEAN_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000L

        /**
         * Deletes per-feedback directories older than seven days. The age comes from the marker
         * file, or from the directory's modification time when the marker is missing, unreadable
         * or not a number. Plain files and times of zero or less are left alone. Example: a marker
         * eight days old gives an age above 604800000 ms, so the directory is removed.
         */
        fun cleanExpiredFeedbacks(context: Context) {
            var cleanCount = 0
            try {
                val feedbackDir = getBusinessDir(context, BUSINESS_TYPE_FEEDBACK)
                val now = System.currentTimeMillis()
                feedbackDir.listFiles()?.forEach { dir ->
                    if (dir.isDirectory) {
                        val createdAt = try {
                            val metaFile = File(dir, FILE_CREATED_AT)
                            if (metaFile.exists()) metaFile.readText().trim().toLongOrNull() ?: dir.lastModified()
                            else dir.lastModified()
                        } catch (e: Exception) { dir.lastModified() }
                        if (createdAt > 0 && now - createdAt > CLEAN_MAX_AGE_MS) {
                            if (dir.deleteRecursively()) cleanCount++
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("GameFeedback", "清理过期目录失败: ${e.message}")
            }
            if (cleanCount > 0) Log.i("GameFeedback", "清理过期反馈图片: ${cleanCount}个目录")
        }

        /**
         * Resolves STORAGE_ROOT/businessType under filesDir and creates it if missing.
         */
        private fun getBusinessDir(context: Context, businessType: String): File {
            val internalPath = File(context.filesDir, "$STORAGE_ROOT/$businessType")
            if (!internalPath.exists()) internalPath.mkdirs()
            return internalPath
        }
    }

    /**
     * The marker is written only when this call creates the directory; a failed write is ignored,
     * and cleanup then falls back to lastModified.
     */
    fun getFeedbackFile(context: Context, businessType: String, businessId: String): File {
        val feedbackDir = File(getBusinessDir(context, businessType), businessId)
        if (!feedbackDir.exists()) {
            feedbackDir.mkdirs()
            try { File(feedbackDir, FILE_CREATED_AT).writeText(System.currentTimeMillis().toString()) } catch (_: Exception) {}
        }
        return feedbackDir
    }

    /**
     * Returns true when the file is gone or never existed, and false when deletion fails or
     * throws.
     */
    fun deleteImageFile(imagePath: String): Boolean {
        return try { File(imagePath).let { if (it.exists()) it.delete() else true } } catch (_: Exception) { false }
    }

    /**
     * Removes the whole directory of a feedback id, marker included; submitFeedback calls this
     * after a successful submit.
     */
    fun cleanFeedbackImages(context: Context, feedbackId: String) {
        try {
            val feedbackDir = File(getBusinessDir(context, BUSINESS_TYPE_FEEDBACK), feedbackId)
            if (feedbackDir.exists()) { feedbackDir.deleteRecursively(); Log.i("GameFeedback", "清理反馈图片目录: $feedbackId") }
        } catch (e: Exception) { Log.e("GameFeedback", "清理反馈图片失败: ${e.message}") }
    }

    // ==================== 图片上传 ====================

    enum class UploadState { IDLE, UPLOADING, UPLOADED, PENDING_IDLE }

    /**
     * One signed upload slot; url and expiry change in place when a URL response renews the same
     * fileId. The state goes from IDLE to UPLOADING when the slot is picked and to UPLOADED when
     * its upload finishes. It goes back to IDLE when its image is deleted. PENDING_IDLE marks a
     * slot whose image was deleted mid-upload.
     */
    data class UrlItem(var url: String, val fileId: String, var expireTimeMs: Long) {
        @Volatile var state: UploadState = UploadState.IDLE
    }

    /**
     * fileId is the slot used for the last attempt, which differs from the first slot after a
     * retry on a new URL.
     */
    data class UploadedResult(
        val imageId: String,
        val fileId: String,
        val success: Boolean,
        val errorMessage: String?
    )

    /**
     * Sent to the progress callback; completedCount and totalCount are the counters read at the
     * moment of the report.
     */
    data class UploadProgress(
        val imageId: String,
        val bytesWritten: Long,
        val totalBytes: Long,
        val completedCount: Int,
        val totalCount: Int
    )

    /**
     * httpCode is 0 when no HTTP status was read, as for a missing file, a cancellation or a
     * network error.
     */
    data class UploadResult(
        val success: Boolean,
        val httpCode: Int = 0,
        val errorMessage: String? = null
    )

    private data class RunningTask(val imageInfo: ImageInfo, val urlItem: UrlItem)

    /**
     * Does nothing once stopped. Otherwise it counts the image first, so waitForAllComplete sizes
     * its latch correctly. It then starts the image on a free slot, or queues it and asks for more
     * URLs.
     */
    fun enqueueImage(imageInfo: ImageInfo) {
        if (stopped.get()) {
            Log.w("GameFeedback", "已停止，忽略 enqueueImage: ${imageInfo.id}")
            return
        }
        synchronized(this) { totalCount++ }
        Log.i("GameFeedback", "enqueueImage: id=${imageInfo.id}, total=${totalCount}")
        if (tryAssignUrl(imageInfo)) return
        Log.i("GameFeedback", "enqueueImage: id=${imageInfo.id} 无可用URL，加入等待队列, pendingQueue.size=${pendingImages.size + 1}")
        synchronized(this) { pendingImages.add(imageInfo) }
        ensureUrlPool()
    }

    /**
     * The latch counts only the uploads outstanding at the call. Example: 5 enqueued with 3 done
     * gives a latch of 2, released by two onUploadFinished calls or all at once by
     * checkAllUploadsDone. Results are copied after the wait, so after a timeout they hold only
     * the uploads done by then.
     */
    fun waitForAllComplete(timeoutMs: Long): List<UploadedResult> {
        val latch = synchronized(this) {
            if (totalCount == 0) return emptyList()
            val remaining = totalCount - completedCount
            if (remaining <= 0) return snapshotCompletedResults()
            Log.i("GameFeedback", "waitForAllComplete: total=$totalCount, completed=$completedCount, remaining=$remaining, runningInPool=${runningTasks.size}")
            // Stored so onUploadFinished and checkAllUploadsDone can count it down.
            CountDownLatch(remaining).also { completionLatch = it }
        }
        try {
            if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                Log.e("GameFeedback", "waitForAllComplete 超时! total=$totalCount, completed=$completedCount, runningMap.size=${runningTasks.size}, pendingQueue.size=${pendingImages.size}")
            }
        } catch (_: InterruptedException) {}
        return snapshotCompletedResults()
    }

    @Synchronized
    private fun snapshotCompletedResults(): List<UploadedResult> = ArrayList(completedResults)

    /**
     * Undoes a deleted image's upload bookkeeping. A pending image leaves the queue and
     * totalCount. A running one gets its slot marked PENDING_IDLE and its id noted, leaving the
     * counts to onUploadFinished. A completed one loses its result, both counters drop by one and
     * its slot turns IDLE for waiting images. An unknown id changes nothing.
     */
    @Synchronized
    private fun releaseImageUrl(imageId: String) {
        val pendingIdx = pendingImages.indexOfFirst { it.id == imageId }
        if (pendingIdx >= 0) {
            pendingImages.removeAt(pendingIdx)
            totalCount--
            Log.i("GameFeedback", "releaseImageUrl(pending): imageId=$imageId, pendingQueue剩余=${pendingImages.size}")
            return
        }
        val running = runningTasks[imageId]
        if (running != null) {
            running.urlItem.state = UploadState.PENDING_IDLE
            cancelledIds.add(imageId)
            Log.i("GameFeedback", "releaseImageUrl(running): imageId=$imageId, fileId=${running.urlItem.fileId}, 状态→PENDING_IDLE，等待上传完成后释放")
            return
        }
        val completedIdx = completedResults.indexOfFirst { it.imageId == imageId }
        if (completedIdx >= 0) {
            val result = completedResults.removeAt(completedIdx)
            // Matched by fileId, since the result keeps the slot its last attempt used.
            urlPool.firstOrNull { it.fileId == result.fileId }?.state = UploadState.IDLE
            totalCount--; completedCount--
            Log.i("GameFeedback", "releaseImageUrl(completed): imageId=$imageId, fileId=${result.fileId}, 状态→IDLE")
            drainPendingQueue()
        }
    }

    /**
     * false means no slot can be used right now, and the caller must queue the image.
     */
    private fun tryAssignUrl(imageInfo: ImageInfo): Boolean {
        val urlItem = pickIdleUrlItem() ?: return false
        submitTask(imageInfo, urlItem)
        return true
    }

    /**
     * Takes the first IDLE slot whose URL has more than 60 seconds left and marks it UPLOADING
     * under the lock, so two callers never get the same slot. Example: a slot that expires in 50
     * seconds is skipped.
     */
    @Synchronized
    private fun pickIdleUrlItem(): UrlItem? {
        val now = System.currentTimeMillis()
        return urlPool.firstOrNull { it.state == UploadState.IDLE && it.expireTimeMs - 60_000 > now }
            ?.also { it.state = UploadState.UPLOADING }
    }

    private fun submitTask(imageInfo: ImageInfo, urlItem: UrlItem) {
        // Registered as running before submission, so releaseImageUrl finds it even before the
        // task starts.
        synchronized(this) { runningTasks[imageInfo.id] = RunningTask(imageInfo, urlItem) }
        Log.i("GameFeedback", "submitTask: imageId=${imageInfo.id}, fileId=${urlItem.fileId}, fileSize=${File(imageInfo.localPath).length()}")
        // A task that starts after stopped is set skips the upload; with no executor the upload
        // runs synchronously on the caller's thread.
        val future = uploadExecutor?.submit { if (!stopped.get()) executeUpload(imageInfo, urlItem) }
        if (future == null) executeUpload(imageInfo, urlItem)
    }

    /**
     * Uploads once. On 401 or 403 it treats the URL as possibly expired, requests a fresh batch
     * and retries once. The retry uses the same slot if its new expiry is more than 60 seconds
     * away, else another IDLE slot. With neither, it keeps the original failure. Each branch of
     * the renewal callback ends in one onUploadFinished call.
     */
    private fun executeUpload(imageInfo: ImageInfo, urlItem: UrlItem) {
        val startMs = System.currentTimeMillis()
        Log.i("GameFeedback", "executeUpload 开始: imageId=${imageInfo.id}, fileId=${urlItem.fileId}, url=${urlItem.url.take(80)}..., thread=${Thread.currentThread().name}")
        val result = doHttpUpload(imageInfo, urlItem)
        val elapsed = System.currentTimeMillis() - startMs
        Log.i("GameFeedback", "executeUpload 完成: imageId=${imageInfo.id}, success=${result.success}, httpCode=${result.httpCode}, err=${result.errorMessage}, 耗时=${elapsed}ms")

        if (!result.success && (result.httpCode == 401 || result.httpCode == 403)) {
            Log.w("GameFeedback", "URL 可能过期，触发续期: imageId=${imageInfo.id}, fileId=${urlItem.fileId}")
            // The retry runs inside the renewal callback, on whichever thread delivers it.
            requestUploadUrls(MAX_IMAGE_COUNT) { renewed ->
                if (renewed && !stopped.get()) {
                    val now = System.currentTimeMillis()
                    // A response renews slots in place when it returns the same fileId, so this
                    // slot's expiry shows whether it was renewed.
                    if (urlItem.expireTimeMs - 60_000 > now) {
                        Log.i("GameFeedback", "URL已续期，使用原URL重试: imageId=${imageInfo.id}, fileId=${urlItem.fileId}")
                        val retry = doHttpUpload(imageInfo, urlItem)
                        onUploadFinished(imageInfo, urlItem.fileId, retry)
                    } else {
                        val newUrl = pickIdleUrlItem()
                        if (newUrl != null) {
                            Log.i("GameFeedback", "使用新URL重试: imageId=${imageInfo.id}, newFileId=${newUrl.fileId}")
                            val retry = doHttpUpload(imageInfo, newUrl)
                            onUploadFinished(imageInfo, newUrl.fileId, retry)
                        } else {
                            onUploadFinished(imageInfo, urlItem.fileId, result)
                        }
                    }
                } else {
                    onUploadFinished(imageInfo, urlItem.fileId, result)
                }
            }
            return
        }
        onUploadFinished(imageInfo, urlItem.fileId, result)
    }

    private fun onUploadFinished(imageInfo: ImageInfo, fileId: String, result: UploadResult) {
        synchronized(this) {
            // An image removed while uploading still counts as completed. deleteImage left
            // totalCount unchanged in this case, so the counts and the latch stay balanced. Its
            // slot goes back to IDLE and no result is recorded.
            if (cancelledIds.contains(imageInfo.id)) {
                cancelledIds.remove(imageInfo.id)
                runningTasks.remove(imageInfo.id)
                urlPool.firstOrNull { it.fileId == fileId }?.state = UploadState.IDLE
                completedCount++
                completionLatch?.countDown()
                Log.i("GameFeedback", "上传完成但图片已取消: imageId=${imageInfo.id}, fileId=$fileId, 状态→IDLE")
                drainPendingQueue()
                return
            }
            // The slot stays UPLOADED even after a failure, so it is not handed to another image
            // unless this one is deleted.
            urlPool.firstOrNull { it.fileId == fileId }?.state = UploadState.UPLOADED
            completedResults.add(UploadedResult(imageInfo.id, fileId, result.success, result.errorMessage))
            runningTasks.remove(imageInfo.id)
            completedCount++
            completionLatch?.countDown()
        }
        Log.i("GameFeedback", "上传完成: imageId=${imageInfo.id}, success=${result.success}, completed=${completedCount}/${totalCount}, runningMap=${runningTasks.size}, err=${result.errorMessage}")
        // Draining here also lets ensureUrlPool request URLs for images still waiting.
        drainPendingQueue()
        checkAllUploadsDone()
    }

    /**
     * Pairs waiting images with IDLE slots in FIFO order until either runs out. Each pair is taken
     * under the lock, but submitTask runs outside it. It ends by checking whether more URLs are
     * needed.
     */
    private fun drainPendingQueue() {
        var consumed = 0
        while (true) {
            val (img, url) = synchronized(this) {
                if (pendingImages.isEmpty()) return@synchronized Pair<ImageInfo?, UrlItem?>(null, null)
                val nextUrl = pickIdleUrlItem() ?: return@synchronized Pair<ImageInfo?, UrlItem?>(null, null)
                val nextImg = pendingImages.removeAt(0)
                Pair(nextImg, nextUrl)
            }
            if (img == null || url == null) break
            submitTask(img, url)
            consumed++
        }
        if (consumed > 0) {
            Log.i("GameFeedback", "drainPendingQueue: 消费了${consumed}个, 剩余=${pendingImages.size}")
        }
        ensureUrlPool()
    }

    /**
     * When every counted image is done and nothing is running, releases whatever count the latch
     * still holds. Example: a latch made for 2, after which a pending image is deleted, so only
     * one more upload can ever finish.
     */
    private fun checkAllUploadsDone() {
        synchronized(this) {
            if (completedCount < totalCount || runningTasks.isNotEmpty()) return
        }
        Log.i("GameFeedback", "所有上传任务完成: total=$totalCount")
        completionLatch?.let {
            while (it.count > 0) it.countDown()
        }
    }

    /**
     * Requests a fresh batch only when no IDLE slot has more than 60 seconds left and no slot is
     * PENDING_IDLE, which will soon turn IDLE. The pool must also be empty or still hold an IDLE,
     * expired slot, and no request may be running. A pool whose slots are all UPLOADING or
     * UPLOADED never triggers a request.
     */
    private fun ensureUrlPool() {
        synchronized(this) {
            val now = System.currentTimeMillis()
            if (urlPool.any { it.state == UploadState.IDLE && it.expireTimeMs - 60_000 > now }) return
            if (urlPool.any { it.state == UploadState.PENDING_IDLE }) return
            if (urlPool.isNotEmpty() && urlPool.none { it.state == UploadState.IDLE }) return
            if (requestingUrls.get()) return
        }
        Log.i("GameFeedback", "ensureUrlPool: URL过期，触发续期 requestUrls(9)")
        requestUploadUrls(MAX_IMAGE_COUNT, null)
    }

    /**
     * Only one request runs at a time. A second caller with a callback gets a helper thread that
     * polls every 200 ms for up to 10 seconds. It reports true if the running request ended in
     * time, which does not mean that request succeeded. A second caller without a callback simply
     * returns.
     */
    private fun requestUploadUrls(count: Int, callback: ((Boolean) -> Unit)?) {
        if (!requestingUrls.compareAndSet(false, true)) {
            callback?.let {
                // 已有请求进行中：最多等待 10 秒后回调
                Thread {
                    var waited = 0
                    while (requestingUrls.get() && waited < 10000) {
                        Thread.sleep(200); waited += 200
                    }
                    it(requestingUrls.get().not())
                }.start()
            }
            return
        }

        if (stopped.get()) {
            requestingUrls.set(false)
            callback?.invoke(false)
            return
        }

        Log.i("GameFeedback", "申请上传URL: count=$count, feedbackId=$feedbackId")
        GameDataTransfer.sendRequest(
            "webapi_univ_game_transfer", appId, "univ_user_feedback_get_upload_url",
            mapOf("upload_count" to count, "source_url" to sourceUrl, "feedback_id" to feedbackId), 15_000L
        ) { data, errMsg ->
            requestingUrls.set(false)
            // The flag is already cleared above, so a waiting caller or a new request can proceed
            // while this reply is parsed.
            if (data.isNotEmpty()) {
                try {
                    // Accepts the payload either directly or inside a data field; optString falls
                    // back to the raw reply when the field is absent.
                    val json = JSONObject(data).optString("data", data)
                    val dataObj = JSONObject(json)
                    val uploadList = dataObj.optJSONArray("upload_list")
                    uploadKey = dataObj.optString("upload_key", "")
                    signValidDuration = dataObj.optInt("sign_valid_duration", 0)
                    val defaultExpireMs = 60L * 60 * 1000
                    // Example: sign_valid_duration 900 gives an expiry 900000 ms from now, while 0
                    // or a missing value gives one hour.
                    val expireMs = if (signValidDuration > 0) signValidDuration * 1000L else defaultExpireMs
                    val newExpire = System.currentTimeMillis() + expireMs
                    var added = 0; var renewed = 0
                    uploadList?.let { arr ->
                        synchronized(this@ImageFeedbackUploader) {
                            for (i in 0 until arr.length()) {
                                val item = arr.getJSONObject(i)
                                val fileId = item.getString("file_id")
                                val urlStr = item.getString("url")
                                // Known fileIds are refreshed in place rather than added again,
                                // which keeps their state and lets executeUpload retry on the same
                                // slot.
                                val existing = urlPool.firstOrNull { it.fileId == fileId }
                                if (existing != null) {
                                    existing.url = urlStr; existing.expireTimeMs = newExpire; renewed++
                                } else {
                                    urlPool.add(UrlItem(urlStr, fileId, newExpire)); added++
                                }
                            }
                        }
                    }
                    Log.i("GameFeedback", "URL申请完成: 新增=$added, 续期=$renewed, pool总数=${urlPool.size}")
                    // The callback runs before draining, so a 401/403 retry picks its slot before
                    // queued images do.
                    callback?.invoke(true)
                    drainPendingQueue()
                } catch (e: Exception) {
                    Log.e("GameFeedback", "解析上传URL失败: ${e.message}")
                    callback?.invoke(false)
                }
            } else {
                Log.e("GameFeedback", "获取上传URL失败: $errMsg")
                callback?.invoke(false)
            }
        }
    }

    /**
     * Streams the file as the body of a PUT to the slot's URL and maps the outcome to an
     * UploadResult, where only 2xx counts as success. It does not throw: IO and other exceptions
     * become failures with code 0, and the connection is closed in finally.
     */
    private fun doHttpUpload(imageInfo: ImageInfo, urlItem: UrlItem): UploadResult {
        var uploadConn: HttpURLConnection? = null
        return try {
            val file = File(imageInfo.localPath)
            if (!file.exists()) return UploadResult(false, 0, "文件不存在: ${imageInfo.localPath}")
            val fileSize = file.length()
            if (stopped.get()) return UploadResult(false, 0, "上传已取消")

            Log.i("GameFeedback", "doHttpUpload 开始连接: imageId=${imageInfo.id}, fileSize=$fileSize")
            val connectStart = System.currentTimeMillis()
            val conn = (URL(urlItem.url).openConnection() as HttpURLConnection).apply {
                requestMethod = "PUT"; connectTimeout = 30_000; readTimeout = 60_000
                doOutput = true; doInput = true
                setRequestProperty("Content-Type", "image/jpeg")
                setRequestProperty("Content-Length", "$fileSize")
            }
            uploadConn = conn

            var lastProgressTime = 0L
            var totalWritten = 0L
            FileInputStream(file).use { input ->
                conn.outputStream.use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var len: Int
                    while (input.read(buffer).also { len = it } != -1) {
                        // Checked before each chunk is written, so a stop ends the upload partway
                        // through the file.
                        if (stopped.get()) return UploadResult(false, 0, "上传已取消")
                        output.write(buffer, 0, len)
                        totalWritten += len
                        val now = System.currentTimeMillis()
                        // Progress goes out at most once per 200 ms; the first chunk always
                        // reports because lastProgressTime starts at 0.
                        if (now - lastProgressTime >= 200L) {
                            lastProgressTime = now
                            Log.d("GameFeedback", "doHttpUpload 进度: imageId=${imageInfo.id}, $totalWritten/$fileSize, task:$completedCount/$totalCount")
                            val p = UploadProgress(imageInfo.id, totalWritten, fileSize, completedCount, totalCount)
                            mainHandler.post { progressCallback?.invoke(p) }
                        }
                    }
                    output.flush()
                    // A final report with all bytes written is always sent, whatever the throttle.
                    val p = UploadProgress(imageInfo.id, fileSize, fileSize, completedCount, totalCount)
                    mainHandler.post { progressCallback?.invoke(p) }
                    Log.i("GameFeedback", "doHttpUpload 数据发送完成: imageId=${imageInfo.id}, totalWritten=$totalWritten, connect耗时=${System.currentTimeMillis() - connectStart}ms")
                }
            }

            // Reading the status waits for the server's reply to the finished body.
            val code = conn.responseCode
            val responseMsg = conn.responseMessage
            Log.i("GameFeedback", "doHttpUpload 响应: imageId=${imageInfo.id}, httpCode=$code, responseMsg=$responseMsg, 总耗时=${System.currentTimeMillis() - connectStart}ms")
            if (code in 200..299) {
                UploadResult(true, code)
            } else {
                val errMsg = try {
                    // The error body is read for the log only and capped at 500 characters.
                    conn.errorStream?.bufferedReader()?.readText()?.take(500) ?: ""
                } catch (_: Exception) { "" }
                Log.w("GameFeedback", "上传失败: imageId=${imageInfo.id}, httpCode=$code, errorBody=$errMsg")
                UploadResult(false, code, "HTTP $code $responseMsg")
            }
        } catch (e: IOException) {
            Log.e("GameFeedback", "上传网络异常: imageId=${imageInfo.id}, ${e.message}")
            UploadResult(false, 0, "网络错误: ${e.message}")
        } catch (e: Exception) {
            Log.e("GameFeedback", "上传异常: imageId=${imageInfo.id}, ${e.message}")
            UploadResult(false, 0, "上传失败: ${e.message}")
        } finally {
            uploadConn?.disconnect()
        }
    }

    /**
     * Defaults: JPEG quality 85; a second, scaled pass only when the output is over 700 KB with a
     * short edge over 1080 px; images over 100 million pixels are refused.
     */
    data class CompressConfig(
        val quality: Int = 85,
        val sizeThresholdBytes: Long = 700 * 1024L,
        val targetShortEdge: Int = 1080,
        val maxPixelCount: Long = 100_000_000L
    )

    data class CompressResult(
        val outputPath: String,
        val width: Int,
        val height: Int,
        val fileSize: Long,
        val mimeType: String
    )

    /**
     * Decodes the URI twice: bounds only first, to reject unreadable or oversize images and pick a
     * sample size, then the pixels. It writes a JPEG. If the file is over the size threshold and
     * the short edge over the target, it scales the short edge to the target and overwrites the
     * file. Any exception yields null.
     */
    private fun compressImage(
        context: Context,
        uri: Uri,
        outputDir: File,
        outputFileName: String,
        config: CompressConfig
    ): CompressResult? {
        return try {
            val optionsForSize = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, optionsForSize)
            }

            if (optionsForSize.outWidth <= 0 || optionsForSize.outHeight <= 0) {
                Log.e("GameFeedback", "无法读取图片尺寸")
                return null
            }

            // Multiplied as Long so large dimensions cannot overflow Int; example 12000 by 9000 is
            // 108 million pixels and is refused.
            val originalPixels = optionsForSize.outWidth.toLong() * optionsForSize.outHeight
            if (originalPixels > config.maxPixelCount) {
                Log.e("GameFeedback", "图片像素超限")
                return null
            }

            val sampleSize = calcSampleSize(optionsForSize.outWidth, optionsForSize.outHeight, config.targetShortEdge)
            val optionsForDecode = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }

            // The stream is opened again because the bounds pass consumed the first one.
            var bitmap = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, optionsForDecode)
            } ?: run {
                Log.e("GameFeedback", "解码失败")
                return null
            }

            if (!outputDir.exists()) outputDir.mkdirs()
            val outputFile = File(outputDir, outputFileName)

            FileOutputStream(outputFile).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, config.quality, it)
                it.flush()
            }

            var width = bitmap.width; var height = bitmap.height
            if (outputFile.length() > config.sizeThresholdBytes && Math.min(width, height) > config.targetShortEdge) {
                bitmap = scaleBitmap(bitmap, config.targetShortEdge)
                width = bitmap.width; height = bitmap.height
                FileOutputStream(outputFile).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, config.quality, it)
                    it.flush()
                }
            }
            // Recycled once written; the result reports the final dimensions and the size read
            // back from disk.
            bitmap.recycle()

            Log.i("GameFeedback", "压缩完成: $outputFileName, ${outputFile.length()/1024}KB, ${width}x${height}")
            CompressResult(outputFile.absolutePath, width, height, outputFile.length(), "image/jpeg")
        } catch (e: Exception) {
            Log.e("GameFeedback", "压缩失败: ${e.message}", e)
            null
        }
    }

    /**
     * Returns a power of two that keeps the decoded short edge roughly at or above target, and
     * short edges up to twice the target decode at full size. Example: short edge 4000 and target
     * 1080 give r 2000. 2000/1 is at least 1080, so ss becomes 2. 2000/2 is 1000, which stops the
     * loop, and 2 is returned for a decoded short edge of 2000.
     */
    private fun calcSampleSize(w: Int, h: Int, target: Int): Int {
        val ratio = Math.min(w, h)
        if (ratio <= target * 2) return 1
        var ss = 1; var r = ratio / 2; while (r / ss >= target) ss *= 2; return ss
    }

    /**
     * Scales so the short edge equals max and keeps the aspect ratio. Example: 2000 by 3000 with
     * max 1080 gives a factor of 0.54 and 1080 by 1620. The input is recycled when a new bitmap is
     * made, so callers must use only the returned one.
     */
    private fun scaleBitmap(bitmap: Bitmap, max: Int): Bitmap {
        val short = Math.min(bitmap.width, bitmap.height)
        if (short <= max) return bitmap
        val s = max.toFloat() / short
        val sc = Bitmap.createScaledBitmap(bitmap, (bitmap.width * s).toInt(), (bitmap.height * s).toInt(), true)
        if (sc != bitmap) bitmap.recycle()
        return sc
    }
}
