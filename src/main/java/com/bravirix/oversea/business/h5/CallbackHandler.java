/*
 * Runs payment results posted as message code 1, with the order key in arg1, the result code in
 * arg2 and the message text in obj. It first tries WebService.handleDirectPaymentCallback, and
 * only when that returns false does it report the result through the shared instance's
 * callBackError.
 */
package com.bravirix.oversea.business.h5;

import android.os.Handler;
import android.os.Message;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.business.InstanceHolder;
import com.bravirix.oversea.business.pay.CTIResponse;

public final class CallbackHandler extends Handler {
    @Override
    public final void dispatchMessage(Message msg) {
        // Because dispatchMessage itself is overridden, every message lands in this switch,
        // including a posted Runnable, and codes other than 1 are dropped.
        switch (msg.what) {
            case 1:
                CTILog.i("WebService", "Handler received callback in process: " + android.os.Process.myPid() + 
                          ", thread: " + Thread.currentThread().getName() + 
                          ", orderKey=" + msg.arg1 + ", resultCode=" + msg.arg2);
                
                // Try to handle callback directly in payment process
                boolean handled = WebService.handleDirectPaymentCallback(msg.arg1, msg.arg2, (String) msg.obj);
                if (handled) {
                    CTILog.i("WebService", "Successfully handled callback in payment process for orderKey: " + msg.arg1);
                } else {
                    CTILog.i("WebService", "Direct callback failed, using CTIPayManager for orderKey: " + msg.arg1);
                    InstanceHolder.sharedInstance.callBackError(msg.arg1, new CTIResponse(msg.arg2, "", (String) msg.obj));
                }
        }
    }
}
