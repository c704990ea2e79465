/*
 * Empty marker type. CTIWebViewClient casts the stored listener to NetworkManager2.
 */
package com.bravirix.oversea.business.h5.webview;

public interface ErrorListener {
}
