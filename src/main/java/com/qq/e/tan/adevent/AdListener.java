/*
 * Single-method callback that receives an AdEvent, so a lambda can implement it.
 */
package com.qq.e.tan.adevent;

public interface AdListener {

    void onAdEvent(AdEvent adEvent);

}
