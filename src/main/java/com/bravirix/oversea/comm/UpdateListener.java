/*
 * Callback that a mode-0 NetDetectHandler runs when a cycle-timer update message arrives.
 */
package com.bravirix.oversea.comm;

public interface UpdateListener {
    void onUpdate();
}
