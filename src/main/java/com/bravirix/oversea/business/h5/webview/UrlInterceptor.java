/*
 * Empty marker type. CTIWebViewClient casts the stored interceptor to HttpResultHandler to read
 * its rules.
 */
package com.bravirix.oversea.business.h5.webview;

public interface UrlInterceptor {
}
