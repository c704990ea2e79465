/*
 * Empty marker type. Both clients cast it to ActivityWrapper to reach CTIWebActivity.
 */
package com.bravirix.oversea.business.h5.webview;

public interface WebActivityRef {
}
