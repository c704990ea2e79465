package com.qq.e.tan.mediation2;

import com.qq.e.tan.interfaces.IBaseAdnAd;

import java.util.List;

/**
 * Outcome of one adapter load. loadState 1 is success and 2 failure; state and errorMessage carry
 * the network's error. The bid and notice fields are the network's own report fields.
 */
public final class LoadResult {
    public IBaseAdnAd adapter;
    public int loadState;
    public long ecpm = -1;
    public String reqId;
    public int state;
    public String errorMessage;
    public String bidToken;
    public String bidExt;
    public String bidPayload;
    public String winNotifyUrl;
    public String lossNotifyUrl;
    public List details;
}
