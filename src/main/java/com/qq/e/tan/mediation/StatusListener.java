/*
 * Callback given the id of a network whose init status changed.
 */
package com.qq.e.tan.mediation;

public interface StatusListener {
    void onStatusChanged(int adnId);
}
