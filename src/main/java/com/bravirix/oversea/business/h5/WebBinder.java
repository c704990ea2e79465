/*
 * Serves two binder transactions under a fixed interface token. Code FIRST_CALL_TRANSACTION
 * carries a payment result (int key, int code, string message) and hands it to
 * WebService.handleDirectPaymentCallback; when that returns false, it posts the result on
 * WebService.callbackHandler instead. The next code takes a string key and replies with the
 * matching entry from HttpResultHandler's auxiliary map, or with an empty string.
 */
package com.bravirix.oversea.business.h5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.newnetwork.http.HttpResultHandler;

import java.util.HashMap;

public final class WebBinder extends Binder implements IInterface {

    /**
     * Callers must write this exact token with writeInterfaceToken, or enforceInterface rejects
     * the call.
     */
    private static final String DESCRIPTOR = "com.bravirix.oversea.business.h5.IWebInterface";
    private static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_getResult = IBinder.FIRST_CALL_TRANSACTION + 1;

    public WebBinder() {
        // Attaching the interface lets queryLocalInterface with this descriptor return this object
        // for in-process callers.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }

        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
            case TRANSACTION_onResult:
                // Fields are read in the order the caller must write them: int key, int code, then
                // string.
                int payKey = data.readInt();
                int retCode = data.readInt();
                String retMsg = data.readString();

                CTILog.i("WebService", "WebBinder.onResult called in process: " + android.os.Process.myPid() + 
                          ", thread: " + Thread.currentThread().getName() + 
                          ", orderKey=" + payKey + ", retCode=" + retCode);

                // Try to handle callback directly in payment process
                boolean handled = WebService.handleDirectPaymentCallback(payKey, retCode, retMsg);
                if (handled) {
                    CTILog.i("WebService", "Successfully handled callback directly in payment process for orderKey: " + payKey);
                } else {
                    // Fallback to Handler if direct callback failed
                    CTILog.i("WebService", "Direct callback failed, using Handler for orderKey: " + payKey);
                    // Code 1 is the only what value CallbackHandler acts on. That handler tries
                    // the direct callback again before falling back to callBackError.
                    Message msg = WebService.callbackHandler.obtainMessage(1);
                    msg.arg1 = payKey;
                    msg.arg2 = retCode;
                    msg.obj = retMsg;
                    WebService.callbackHandler.sendMessage(msg);
                }

                reply.writeNoException();
                return true;
            case TRANSACTION_getResult:
                String sign = data.readString();
                String authCode = "";
                // A null or empty key skips the lookup, and the reply is an empty string.
                if (!TextUtils.isEmpty(sign)) {
                    HashMap<String, String> mResultBean = (HashMap) HttpResultHandler.getInstance().auxiliary;
                    if (mResultBean != null && !mResultBean.isEmpty()) {
                        authCode = mResultBean.get(sign);
                    } else {
                        authCode = "";
                    }

                    // A key missing from the map gives null from get. It is normalised here so the
                    // reply is never null.
                    if (TextUtils.isEmpty(authCode)) {
                        authCode = "";
                    }
                }

                reply.writeNoException();
                reply.writeString(authCode);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
