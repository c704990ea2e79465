/*
 * Hosts the bindable service and the static routing of payment results that arrive through
 * WebBinder or CallbackHandler. A result is first offered to an order found by key through the
 * shared instance's getOrder2, and that order's own callback receives it. If no order exists,
 * CTIPayManager.executeCallback2 is tried. The boolean return tells callers whether anything
 * consumed the result. The Handler is static and shared, while each bind creates a fresh binder
 * that holds no state of its own.
 */
package com.bravirix.oversea.business.h5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.business.CTIPayManager;
import com.bravirix.oversea.business.InstanceHolder;
import com.bravirix.oversea.business.pay.CTIOrder;
import com.bravirix.oversea.business.pay.CTIResponse;

public class WebService extends Service {

    /**
     * Created with Handler's no-argument constructor during class initialisation. It therefore
     * binds to the Looper of whichever thread first initialises WebService, and that thread must
     * have a Looper or construction throws.
     */
    public static final CallbackHandler callbackHandler = new CallbackHandler();

    /**
     * Returns executeCallback2's answer for this key. Any exception is logged and turned into
     * false, so the caller falls back to its not-handled path.
     */
    public static boolean triggerCrossProcessCallback(int payKey, int retCode, String retMsg) {
        try {
            Log.i("WebService", "=== TRIGGERING CROSS-PROCESS CALLBACK TO SAMPLE ===");
            Log.i("WebService", "OrderKey: " + payKey + ", ResultCode: " + retCode);
            CTILog.i("WebService", "=== TRIGGERING CROSS-PROCESS CALLBACK TO SAMPLE ===");
            CTILog.i("WebService", "OrderKey: " + payKey + ", ResultCode: " + retCode);
            
            // The response is built with an empty middle argument, the same shape CallbackHandler
            // uses for its callBackError fallback.
            boolean success = CTIPayManager.executeCallback2(payKey, new CTIResponse(retCode, "", retMsg));
            if (success) {
                Log.i("WebService", "Successfully executed original Sample callback via CrossProcessCallbackManager");
                CTILog.i("WebService", "Successfully executed original Sample callback via CrossProcessCallbackManager");
                return true;
            } else {
                Log.w("WebService", "No callback found in CrossProcessCallbackManager for orderKey: " + payKey);
                CTILog.w("WebService", "No callback found in CrossProcessCallbackManager for orderKey: " + payKey);
                return false;
            }
        } catch (Exception e) {
            Log.e("WebService", "Error in triggerCrossProcessCallback: " + e.getMessage());
            CTILog.e("WebService", "Error in triggerCrossProcessCallback: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Returns true only when an order callback or the cross-process callback ran without throwing.
     * No order, a false cross-process answer and any exception all yield false, so no Exception
     * escapes. Example: with no order for key 7 and executeCallback2 returning false, the result
     * is false, and WebBinder then posts key 7 to callbackHandler.
     */
    public static boolean handleDirectPaymentCallback(int payKey, int retCode, String retMsg) {
        try {
            Log.i("WebService", "=== ATTEMPTING DIRECT CALLBACK IN PAYMENT PROCESS ===");
            Log.i("WebService", "OrderKey: " + payKey + ", ResultCode: " + retCode + ", Process: " + android.os.Process.myPid());
            CTILog.i("WebService", "=== ATTEMPTING DIRECT CALLBACK IN PAYMENT PROCESS ===");
            CTILog.i("WebService", "OrderKey: " + payKey + ", ResultCode: " + retCode + ", Process: " + android.os.Process.myPid());
            
            // Try to find the order in CTIPayManager
            try {
                CTIResponse response = new CTIResponse(retCode, "", retMsg);
                // A null order means this process holds no order for the key, which sends the
                // result to the cross-process path below.
                CTIOrder order = InstanceHolder.sharedInstance.getOrder2(payKey);
                
                if (order != null) {
                    Log.i("WebService", "*** FOUND ORDER IN PAYMENT PROCESS ***");
                    Log.i("WebService", "OrderKey: " + payKey + ", Order: " + order.toString());
                    CTILog.i("WebService", "*** FOUND ORDER IN PAYMENT PROCESS ***");
                    CTILog.i("WebService", "OrderKey: " + payKey + ", Order: " + order.toString());
                    
                    // Call the original callback
                    Log.i("WebService", "*** CALLING ORIGINAL PAYMENT CALLBACK ***");
                    Log.i("WebService", "This will execute PaymentProcessService.payCallback.BravirixPayCallBack()");
                    CTILog.i("WebService", "*** CALLING ORIGINAL PAYMENT CALLBACK ***");
                    CTILog.i("WebService", "This will execute PaymentProcessService.payCallback.BravirixPayCallBack()");
                    
                    // Runs on the caller's thread: the binder thread when called from WebBinder,
                    // or the handler's Looper thread when called from CallbackHandler. If it
                    // throws, the catch below reports the result as not handled.
                    order.callBack.BravirixPayCallBack(response);
                    Log.i("WebService", "*** ORIGINAL PAYMENT CALLBACK EXECUTED SUCCESSFULLY ***");
                    CTILog.i("WebService", "*** ORIGINAL PAYMENT CALLBACK EXECUTED SUCCESSFULLY ***");
                    return true;
                } else {
                    Log.w("WebService", "*** NO ORDER FOUND IN PAYMENT PROCESS ***");
                    Log.w("WebService", "OrderKey: " + payKey + ", CTIPayManager.mOrders is probably null or empty");
                    CTILog.w("WebService", "*** NO ORDER FOUND IN PAYMENT PROCESS ***");
                    CTILog.w("WebService", "OrderKey: " + payKey + ", CTIPayManager.mOrders is probably null or empty");
                    
                    // Try the cross-process callback registered by the calling app
                    boolean crossProcessSuccess = triggerCrossProcessCallback(payKey, retCode, retMsg);
                    // A false answer is not returned here; it falls through to the shared
                    // not-handled logging below.
                    if (crossProcessSuccess) {
                        Log.i("WebService", "Successfully triggered cross-process callback to Sample");
                        CTILog.i("WebService", "Successfully triggered cross-process callback to Sample");
                        return true;
                    }
                }
            } catch (Exception e) {
                // Exceptions from the lookup, the order's callback or the logging are swallowed,
                // so control reaches the false return below.
                Log.w("WebService", "Failed to check CTIPayManager: " + e.getMessage());
                CTILog.w("WebService", "Failed to check CTIPayManager: " + e.getMessage());
            }
            
            // No callback could be run: report the result as not handled
            Log.w("WebService", "No callback handled the payment process result");
            CTILog.w("WebService", "No callback handled the payment process result");
            
            // Log the result for debugging
            Log.i("WebService", "=== PAYMENT PROCESS CALLBACK RESULT ===");
            Log.i("WebService", "OrderKey: " + payKey);
            Log.i("WebService", "ResultCode: " + retCode);
            Log.i("WebService", "ResultMsg: " + retMsg);
            Log.i("WebService", "Process: " + android.os.Process.myPid());
            Log.i("WebService", "Status: NOT HANDLED (No order or callback found)");
            Log.i("WebService", "=== END PAYMENT PROCESS CALLBACK ===");
            CTILog.i("WebService", "=== PAYMENT PROCESS CALLBACK RESULT ===");
            CTILog.i("WebService", "OrderKey: " + payKey);
            CTILog.i("WebService", "ResultCode: " + retCode);
            CTILog.i("WebService", "ResultMsg: " + retMsg);
            CTILog.i("WebService", "Process: " + android.os.Process.myPid());
            CTILog.i("WebService", "Status: NOT HANDLED (No order or callback found)");
            CTILog.i("WebService", "=== END PAYMENT PROCESS CALLBACK ===");
            
            return false;
        } catch (Exception e) {
            // The outer catch covers the logging outside the inner try, so the method still
            // returns false instead of throwing.
            Log.e("WebService", "Error in payment process callback for orderKey: " + payKey + ": " + e.getMessage());
            CTILog.e("WebService", "Error in payment process callback for orderKey: " + payKey + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind gets a new WebBinder. Because routing goes through static members, separate
        // binders still share callbackHandler.
        return new WebBinder();
    }
}
