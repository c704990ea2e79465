package com.bravirix.oversea.data;

/**
 * A channel's purchase proof, sent with provide.
 */
public class CTIPayReceipt {
    public String receipt = "";
    public String receipt_sig = "";
}
