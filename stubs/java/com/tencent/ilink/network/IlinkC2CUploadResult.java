package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's C2C upload result: 0 and the file's URLs on success.
 */
public final class IlinkC2CUploadResult {
    private final int errorCode;
    private final String fileUrl;
    private final String thumbUrl;

    public IlinkC2CUploadResult(int errorCode, String fileUrl, String thumbUrl) {
        this.errorCode = errorCode;
        this.fileUrl = fileUrl;
        this.thumbUrl = thumbUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
