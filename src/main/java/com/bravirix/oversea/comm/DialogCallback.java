/*
 * Single-method callback that the dialog listeners run after dismissing a dialog.
 */
package com.bravirix.oversea.comm;

public interface DialogCallback {
    void callback();
}
