/*
 * Records, for one library name, a result code, an extraction status, a cost time, an attempt
 * count, a message and a sync flag. Package code fills it through chained setters that each return
 * this, and public getters expose it to SoReporter callbacks such as onLinked and onLoadFail.
 */
package com.tencent.solinker;

public class LinkResult {
    private String libName;

    /**
     * 执行结果，根据Constants内的CODE
     */
    private int resultCode = Constants.CODE_UNKNOWN;

    /**
     * so文件状态，根据Constants内的STATUS
     */
    private int soStatus = Constants.STATUS_NOEXTRACT;

    /**
     * Stays true unless withSyncLink sets it otherwise.
     */
    private boolean syncLink = true;

    /**
     * 耗时
     */
    private long costTime = 0;

    /**
     * 尝试次数
     */
    private int tryCount = 0;


    private String message;

    LinkResult(String name) {
        this.libName = name;
    }

    /**
     * Each setter returns this, so calls chain, for example new
     * LinkResult(name).withCode(Constants.CODE_SUCCESS).costTime(12).
     */
    LinkResult withCode(int code) {
        this.resultCode = code;
        return this;
    }

    LinkResult withStatus(int status) {
        this.soStatus = status;
        return this;
    }

    LinkResult costTime(long cost) {
        this.costTime = cost;
        return this;
    }

    LinkResult tryCount(int count) {
        this.tryCount = count;
        return this;
    }

    LinkResult withMsg(String message) {
        this.message = message;
        return this;
    }

    LinkResult withSyncLink(boolean sync) {
        this.syncLink = sync;
        return this;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public int getTryCount() {
        return this.tryCount;
    }

    public int getSoStatus() {
        return this.soStatus;
    }

    public long getCostTime() {
        return this.costTime;
    }

    public String getLibName() {
        return this.libName;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSyncLink() {
        return this.syncLink;
    }

    @Override
    public String toString() {
        // tryCount is printed twice, labelled retryCount and tryCnt; a null message prints as
        // null.
        StringBuilder result = new StringBuilder()
                .append("lib:").append(libName)
                .append(" resultCode:").append(resultCode)
                .append(" soStatus:").append(soStatus)
                .append(" retryCount:").append(tryCount)
                .append(" message:").append(message)
                .append(" costTime:").append(costTime)
                .append(" sync:").append(syncLink)
                .append(" tryCnt:").append(tryCount);

        return result.toString();
    }
}
