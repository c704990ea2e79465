package com.bravirix.oversea.business.h5.url;

import java.util.HashMap;

/**
 * Where a pay page comes from and what it reported: getResultCode is 0 once the page reported
 * success.
 */
public abstract class UrlSource {
    public abstract int getResultCode();

    public abstract String getUrl();

    public abstract void handleMessage(HashMap message);

    public abstract void handleUrl(String url);

    public abstract void setUrl(String url);
}
