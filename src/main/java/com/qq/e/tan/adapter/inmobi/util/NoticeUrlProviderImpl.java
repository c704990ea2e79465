/*
 * Returns each win, loss and impression notice URL exactly as passed in; the impressionId argument
 * is ignored, so nothing is appended for InMobi bidding callbacks.
 */
package com.qq.e.tan.adapter.inmobi.util;

import com.qq.e.tan.interfaces.INoticeUrlProvider;

/**
 * NoticeUrl provider implementation for InMobi bidding callbacks.
 */
public class NoticeUrlProviderImpl implements INoticeUrlProvider {

    @Override
    public String getAssembledWinNoticeUrl(String noticeUrl, String impressionId) {
        return noticeUrl;
    }

    @Override
    public String getAssembledLossNoticeUrl(String noticeUrl, String impressionId) {
        return noticeUrl;
    }

    @Override
    public String getAssembledImpNoticeUrl(String impNoticeUrl, String impressionId) {
        return impNoticeUrl;
    }
}
