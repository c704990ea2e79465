/*
 * Uploads a file to the CDN either directly through the Ilink network manager or, when
 * ProcessConfig.shouldUseIpc() is true, by sending the request over IPC to the main process, where
 * UploadRequestHandler runs the same Ilink upload. CdnUploadRequest and CdnUploadResult are
 * Parcelable so they can cross the process boundary in each direction. The failure cases checked
 * here (no service, no network manager, null result, null request) are reported through the same
 * callback as a CdnUploadResult carrying an error code and null URLs.
 */
package com.tencent.luggage.wxa.cdn

import android.os.Parcel
import android.os.Parcelable
import com.tencent.ilink.network.IlinkC2CUpload
import com.tencent.ilink.network.IlinkEBizScene
import com.tencent.luggage.wxa.app.AppContextHolder
import com.tencent.luggage.wxa.ipc.IpcAsyncTask
import com.tencent.luggage.wxa.ipc.IpcCallback
import com.tencent.luggage.wxa.process.ProcessConfig
import com.tencent.luggage.wxa.service.ServiceRegistry

object CdnUploader {
    /**
     * The strategy is chosen anew on every call, so a change in ProcessConfig takes effect for the
     * next upload.
     */
    fun upload(request: CdnUploadRequest, onCdnUploadCompleted: (CdnUploadResult) -> Unit) {
        // 需要跨进程时交由主进程上传，否则直接通过 Ilink 上传
        if (ProcessConfig.shouldUseIpc()) {
            ProcessUploadStrategy
        } else {
            IlinkUploadStrategy
        }.upload(request, onCdnUploadCompleted)
    }

    /**
     * Common shape of the two upload paths, so upload can pick one as an if expression and call it
     * the same way.
     */
    internal interface CdnUploadStrategy {
        fun upload(request: CdnUploadRequest, onCdnUploadCompleted: (CdnUploadResult) -> Unit)
    }

    /**
     * CDN 上传请求，用于 Ilink 和主进程调用上传时需要由非主进程跳到主进程。
     */
    data class CdnUploadRequest(
        val appType: Int,
        val fileType: Int,
        val fileKey: String?,
        val filePath: String?,
        val thumbFilePath: String?,
        val isStorageMode: Boolean,
        val snsUploadVersion: Int
    ) : Parcelable {
        /**
         * Nothing special such as a file descriptor is written, so the content flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Values are read back positionally, so this order must match the argument order in
         * createFromParcel exactly; isStorageMode goes as an int, 1 for true and 0 for false.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(appType)
            out.writeInt(fileType)
            out.writeString(fileKey)
            out.writeString(filePath)
            out.writeString(thumbFilePath)
            out.writeInt(if (isStorageMode) 1 else 0)
            out.writeInt(snsUploadVersion)
        }

        companion object CREATOR : Parcelable.Creator<CdnUploadRequest> {
            override fun createFromParcel(parcel: Parcel): CdnUploadRequest {
                // Reads in writeToParcel's order; any nonzero int becomes true, and the three
                // string fields may come back null.
                return CdnUploadRequest(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<CdnUploadRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * CDN 上传结果，用于 Ilink 和主进程调用上传时需要由主进程跳到非主进程。
     */
    data class CdnUploadResult(
        val errCode: Int,
        val fileUrl: String? = null,
        val thumbUrl: String? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Same positional contract as the request: errCode, then fileUrl, then thumbUrl, matching
         * createFromParcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(errCode)
            out.writeString(fileUrl)
            out.writeString(thumbUrl)
        }

        companion object CREATOR : Parcelable.Creator<CdnUploadResult> {
            override fun createFromParcel(parcel: Parcel): CdnUploadResult {
                return CdnUploadResult(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CdnUploadResult?> {
                return arrayOfNulls(size)
            }
        }
    }

    internal object IlinkUploadStrategy : CdnUploadStrategy {
        override fun upload(request: CdnUploadRequest, onCdnUploadCompleted: (CdnUploadResult) -> Unit) {
            // Copies every request field into the Ilink builder; fileKey becomes the task
            // identifier, and the business scene is always kAppScene.
            val networkRequest = IlinkC2CUpload.newBuilder()
                .setAppType(request.appType)
                .setFileType(request.fileType)
                .setTaskIdent(request.fileKey)
                .setFilePath(request.filePath)
                .setThumbFilepath(request.thumbFilePath)
                .setIsStorageMode(request.isStorageMode)
                .setSnsUploadVersion(request.snsUploadVersion)
                .setBizScene(IlinkEBizScene.kAppScene)
                .build()
            // With no IlinkService registered the upload cannot start, so the callback gets
            // errCode 10001 and nothing is sent.
            val sn = ServiceRegistry.getService(com.tencent.luggage.wxa.ilink.IlinkService::class.java)
            if (sn == null) {
                onCdnUploadCompleted(CdnUploadResult(10001))
                return
            }
            val nm = sn.getNetworkManager()
            // A service without a network manager is reported separately, as 10002.
            if (nm == null) {
                onCdnUploadCompleted(CdnUploadResult(10002))
                return
            }
            // The first lambda passed to c2cUpload does nothing; the second maps the outcome,
            // turning a null result into 10003 and otherwise copying errorCode, fileUrl and
            // thumbUrl.
            nm.c2cUpload(networkRequest, { _, _ -> }, { result ->
                onCdnUploadCompleted(
                    if (result == null) CdnUploadResult(10003)
                    else CdnUploadResult(result.errorCode, result.fileUrl, result.thumbUrl)
                )
            })
        }
    }

    internal object ProcessUploadStrategy : CdnUploadStrategy {
        override fun upload(request: CdnUploadRequest, onCdnUploadCompleted: (CdnUploadResult) -> Unit) {
            // Sends the request to the process named by getMainProcessName together with an
            // UploadRequestHandler; the result IpcInvoker delivers back is forwarded unchanged to
            // the caller's callback.
            com.tencent.luggage.wxa.ipc.IpcInvoker.invokeAsync(AppContextHolder.getMainProcessName(), request, UploadRequestHandler(), { onCdnUploadCompleted(it) })
        }
    }

    /**
     * Receiving side of the IPC path: it calls IlinkUploadStrategy directly rather than
     * CdnUploader.upload, so it cannot route the request over IPC again.
     */
    private class UploadRequestHandler : IpcAsyncTask<CdnUploadRequest, CdnUploadResult> {

        override fun invoke(request: CdnUploadRequest?, callback: IpcCallback<CdnUploadResult>?) {
            // A null request is answered with 10003, the same code IlinkUploadStrategy uses for a
            // null upload result; a null callback turns every reply into a no-op.
            if (request == null) {
                callback?.onCallback(CdnUploadResult(10003))
                return
            }
            IlinkUploadStrategy.upload(request) { callback?.onCallback(it) }
        }
    }
}
