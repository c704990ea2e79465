package com.tencent.ilink.network;

/**
 * Stand-in for the ilink SDK's C2C (CDN) upload request.
 */
public final class IlinkC2CUpload {
    private int appType;
    private int fileType;
    private String taskIdent;
    private String filePath;
    private String thumbFilepath;
    private boolean isStorageMode;
    private int snsUploadVersion;
    private IlinkEBizScene bizScene;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getAppType() {
        return appType;
    }

    public int getFileType() {
        return fileType;
    }

    public String getTaskIdent() {
        return taskIdent;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbFilepath() {
        return thumbFilepath;
    }

    public static final class Builder {
        private final IlinkC2CUpload c = new IlinkC2CUpload();

        public Builder setAppType(int v) {
            c.appType = v;
            return this;
        }

        public Builder setFileType(int v) {
            c.fileType = v;
            return this;
        }

        public Builder setTaskIdent(String v) {
            c.taskIdent = v;
            return this;
        }

        public Builder setFilePath(String v) {
            c.filePath = v;
            return this;
        }

        public Builder setThumbFilepath(String v) {
            c.thumbFilepath = v;
            return this;
        }

        public Builder setIsStorageMode(boolean v) {
            c.isStorageMode = v;
            return this;
        }

        public Builder setSnsUploadVersion(int v) {
            c.snsUploadVersion = v;
            return this;
        }

        public Builder setBizScene(IlinkEBizScene v) {
            c.bizScene = v;
            return this;
        }

        public IlinkC2CUpload build() {
            return c;
        }
    }
}
