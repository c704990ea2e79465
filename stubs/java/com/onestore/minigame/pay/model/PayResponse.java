package com.onestore.minigame.pay.model;

/** Stand-in for the partner pay SDK's pay result. */
public class PayResponse {
    private final String retCode;
    private final String errMsg;
    private final String metaData;
    private final String partnerExtraData;
    private final String transactionId;

    public PayResponse(String retCode, String errMsg, String metaData, String partnerExtraData, String transactionId) {
        this.retCode = retCode;
        this.errMsg = errMsg;
        this.metaData = metaData;
        this.partnerExtraData = partnerExtraData;
        this.transactionId = transactionId;
    }

    public String getRetCode() { return retCode; }

    public String getErrMsg() { return errMsg; }

    public String getMetaData() { return metaData; }

    public String getPartnerExtraData() { return partnerExtraData; }

    public String getTransactionId() { return transactionId; }
}
