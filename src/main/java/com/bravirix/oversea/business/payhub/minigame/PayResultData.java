/*
 * Carries the outcome of one payment as five strings, with getters, setters and a debug string
 * form. The three constants give the return codes for success, cancel and fail. setRetCode takes
 * any string, and nothing here checks it against them.
 */
package com.bravirix.oversea.business.payhub.minigame;

public class PayResultData {
    public static final String RET_CODE_SUCCESS = "0";
    public static final String RET_CODE_CANCEL = "1";
    public static final String RET_CODE_FAIL = "2";
    /**
     * Every field starts as an empty string, so a fresh object reports retCode "", which matches
     * none of the three codes.
     */
    private String retCode = "";
    private String errMsg = "";
    private String metaData = "";
    private String partnerExtraData = "";
    private String transactionId = "";

    public String getErrMsg() {
        return this.errMsg;
    }

    public String getMetaData() {
        return this.metaData;
    }

    public String getPartnerExtraData() {
        return this.partnerExtraData;
    }

    public String getRetCode() {
        return this.retCode;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setErrMsg(String paramString) {
        this.errMsg = paramString;
    }

    public void setMetaData(String paramString) {
        this.metaData = paramString;
    }

    public void setPartnerExtraData(String paramString) {
        this.partnerExtraData = paramString;
    }

    public void setRetCode(String paramString) {
        this.retCode = paramString;
    }

    public void setTransactionId(String paramString) {
        this.transactionId = paramString;
    }

    /**
     * Each field is wrapped in single quotes with no escaping, e.g. retCode "0" and transactionId
     * "t1" with the rest unset give PayResultData{retCode='0', errMsg='', metaData='',
     * partnerExtraData='', transactionId='t1'}; a null field prints as 'null'.
     */
    @Override
    public String toString() {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("PayResultData{retCode='");
        localStringBuilder.append(this.retCode);
        localStringBuilder.append("'");
        localStringBuilder.append(", errMsg='");
        localStringBuilder.append(this.errMsg);
        localStringBuilder.append("'");
        localStringBuilder.append(", metaData='");
        localStringBuilder.append(this.metaData);
        localStringBuilder.append("'");
        localStringBuilder.append(", partnerExtraData='");
        localStringBuilder.append(this.partnerExtraData);
        localStringBuilder.append("'");
        localStringBuilder.append(", transactionId='");
        localStringBuilder.append(this.transactionId);
        localStringBuilder.append("'}");
        return localStringBuilder.toString();
    }
}
