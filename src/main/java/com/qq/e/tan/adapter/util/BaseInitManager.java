package com.qq.e.tan.adapter.util;

import android.content.Context;
import android.util.Log;

import com.qq.e.tan.adapter.util.OverseaLoadAdUtil.InitCallBack;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil.InitManager;
import com.qq.e.tan.adapter.util.OverseaLoadAdUtil.InitStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for ADN SDK initialization managers.
 * Provides common functionality for thread-safe initialization and callback management.
 */
public abstract class BaseInitManager implements InitManager {

    // List to store initialization callbacks
    protected final List<InitCallBack> mCallBackList = new CopyOnWriteArrayList<>();

    // Current SDK initialization status
    protected volatile InitStatus mInitStatus = InitStatus.UN_INIT;

    // Error tracking: the last initialization error
    protected volatile int mLastInitErrorCode = 0;
    /**
     * The error fields keep the last failure until a success clears them; code 0 with a null
     * message means no error.
     */
    protected volatile String mLastInitErrorMessage = null;

    /**
     * Get the log tag for this ADN. Used for consistent logging across the adapter.
     *
     * @return ADN-specific log tag (e.g., "ApplovinInitManager")
     */
    protected abstract String getLogTag();

    @Override
    public InitStatus getSdkInitStatus() {
        return mInitStatus;
    }

    @Override
    public void registerInitCallback(InitCallBack callBack) {
        // Null callbacks are ignored. A callback registered after a result is reported only by a
        // later notifyCallbacks; no past result is replayed.
        if (callBack != null) {
            mCallBackList.add(callBack);
        }
    }

    @Override
    public int getLastInitErrorCode() {
        return mLastInitErrorCode;
    }

    @Override
    public String getLastInitErrorMessage() {
        return mLastInitErrorMessage;
    }

    @Override
    public void storeInitError(int errorCode, String errorMessage) {
        mLastInitErrorCode = errorCode;
        mLastInitErrorMessage = errorMessage;
    }

    @Override
    public void clearInitError() {
        mLastInitErrorCode = 0;
        mLastInitErrorMessage = null;
    }

    /**
     * Notify all registered callbacks of initialization result.
     * Subclasses should call this method when initialization completes (success or failure).
     *
     * @param success Whether initialization succeeded
     * @param errorCode Error code if failure (0 if success)
     * @param errorMessage Error message if failure (null if success)
     */
    protected void notifyCallbacks(boolean success, int errorCode, String errorMessage) {
        // The stored error is cleared before callbacks run, so they read a clean state.
        if (success) {
            clearInitError();
        } else {
            // Zero is replaced so a failure never reports the success code; a null or empty
            // message gets default text.
            if (errorCode == 0) {
                errorCode = 555555;
            }
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = "Initialization failed: Default SDK init error";
            }
            storeInitError(errorCode, errorMessage);
        }

        // Callbacks run on the caller's thread; one that throws is logged and the rest still run.
        for (InitCallBack callback : mCallBackList) {
            mCallBackList.remove(callback);
            if (callback != null) {
                try {
                    if (success) {
                        callback.onInitSuccess();
                    } else {
                        callback.onInitFail(errorCode, errorMessage);
                    }
                } catch (Exception e) {
                    Log.e(getLogTag(), "Error notifying init callback", e);
                }
            }
        }
        // Each callback is removed as it is notified, so it is notified at most once; callbacks
        // registered during notification stay for a later notification.
    }

    /**
     * Checks current status and prevents re-initialization.
     *
     * @return true if should skip initialization (already in progress or completed)
     */
    protected boolean shouldSkipInitialization() {
        // INIT_FAIL and UN_INIT both return false, so a failed init may run again.
        if (mInitStatus == InitStatus.INIT_SUCCESS) {
            Log.i(getLogTag(), "ADN SDK already initialized");
            return true;
        }

        if (mInitStatus == InitStatus.INITIALIZING) {
            Log.i(getLogTag(), "ADN SDK initialization already in progress");
            return true;
        }

        return false;
    }

    /**
     * Helper method for simple context validation during initialization.
     *
     * @param context The context to check
     * @return true if context is invalid (initialization failed), false if valid
     */
    protected boolean checkContextWithErrorCallback(Context context) {
        if (context == null) {
            Log.e(getLogTag(), "Invalid context for initialization");
            // Status becomes INIT_FAIL before notifying, so callbacks and later callers see the
            // failure; a later call with a valid context retries.
            mInitStatus = InitStatus.INIT_FAIL;
            notifyCallbacks(false, 555557, "Initialization failed: Invalid parameters");
            return true;
        }
        return false;
    }
}
