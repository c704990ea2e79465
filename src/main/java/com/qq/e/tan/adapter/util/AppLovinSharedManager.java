package com.qq.e.tan.adapter.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared Manager for AppLovin SDK Initialization.
 * 
 * Ensures AppLovinSdk.initialize() is called only once during the app's lifecycle,
 * even if multiple ad loaders (Banner, Interstitial, Rewarded, etc.) attempt to initialize it.
 * 
 * Thread-safe and supports callback notification for pending requests.
 */
public class AppLovinSharedManager {
    private static final String TAG = "AppLovinSharedManager";
    
    /**
     * Callback interface for initialization results.
     */
    public interface InitCallback {
        void onInitializationSucceeded();
        void onInitializationFailed(String errorMessage);
        /**
         * Called only on the first requester, to start the actual SDK call; it must lead to
         * notifyInitializationComplete, or the timeout fails every waiter.
         */
        void performInitialization();
    }
    
    // Singleton instance
    private static volatile AppLovinSharedManager sInstance;
    
    // Initialization state tracking
    private volatile boolean mIsInitialized = false;
    /**
     * Both flags are written only under the instance lock; volatile lets isInitialized and
     * isInitializing read them without it.
     */
    private volatile boolean mIsInitializing = false;
    
    // Queue of callbacks waiting for initialization to complete
    private final List<InitCallback> mPendingCallbacks = new CopyOnWriteArrayList<>();
    
    // Timeout handler for initialization
    private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a timeout is scheduled; set and cleared only under the instance lock.
     */
    private Runnable mTimeoutRunnable;
    
    // Default timeout: 15 seconds
    private static final long INIT_TIMEOUT_MS = 15000L;
    
    /**
     * Private constructor for singleton pattern.
     */
    private AppLovinSharedManager() {
        // Empty - initialization happens lazily
    }
    
    /**
     * Get the singleton instance of AppLovinSharedManager.
     * 
     * @return The shared manager instance
     */
    public static AppLovinSharedManager getInstance() {
        // Double-checked locking on the volatile field, as in the other managers.
        if (sInstance == null) {
            synchronized (AppLovinSharedManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLovinSharedManager();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Request SDK initialization.
     * This method is thread-safe and ensures initialization happens only once.
     * If initialization is already completed, the callback is invoked immediately;
     * if it is in progress, the callback is queued until it completes.
     * 
     * @param callback Callback to be invoked when initialization completes (success or failure)
     */
    public synchronized void requestInitialization(InitCallback callback) {
        // Case 1: Already initialized - invoke success callback immediately
        if (mIsInitialized) {
            // The callback runs synchronously on the caller's thread while this lock is held.
            Log.i(TAG, "AppLovin SDK already initialized, invoking callback immediately");
            if (callback != null) {
                callback.onInitializationSucceeded();
            }
            return;
        }
        
        // Case 2: Initialization in progress - add callback to pending queue
        if (mIsInitializing) {
            Log.i(TAG, "AppLovin SDK initialization in progress, adding callback to queue");
            if (callback != null) {
                // Waiters are only queued; performInitialization is not called again for them.
                mPendingCallbacks.add(callback);
            }
            return;
        }
        
        // Case 3: First initialization request - start initialization
        Log.i(TAG, "Starting AppLovin SDK initialization");
        // Set before performInitialization so a re-entrant request from inside it is queued
        // instead of starting a second init.
        mIsInitializing = true;
        
        if (callback != null) {
            // The first requester is queued too, so it is notified together with later ones.
            mPendingCallbacks.add(callback);
        }
        
        // Set up timeout handling
        setupInitializationTimeout();
        
        // Delegate the actual SDK initialization to the callback
        if (callback != null) {
            try {
                // A synchronous throw fails every queued callback, this one included, and resets
                // both flags, so the next request starts over.
                callback.performInitialization();
            } catch (Exception e) {
                handleInitializationFailure("Exception during initialization: " + e.getMessage());
            }
        }
    }
    
    /**
     * Mark initialization as complete and notify all pending callbacks.
     * This should be called by the AppLovin SDK initialization callback.
     */
    public synchronized void notifyInitializationComplete() {
        // A completion arriving after the timeout still marks the SDK initialized; callbacks
        // already failed by the timeout are not told again.
        Log.i(TAG, "AppLovin SDK initialization completed");
        
        // Cancel timeout
        cancelInitializationTimeout();
        
        // Mark as initialized
        mIsInitialized = true;
        mIsInitializing = false;
        
        // Notify all pending callbacks
        for (InitCallback callback : mPendingCallbacks) {
            if (callback != null) {
                try {
                    callback.onInitializationSucceeded();
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying callback", e);
                }
            }
        }
        
        // Clear the pending callbacks
        mPendingCallbacks.clear();
    }
    
    /**
     * Check if SDK is already initialized.
     * 
     * @return true if initialized, false otherwise
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }
    
    /**
     * Check if SDK initialization is in progress.
     * 
     * @return true if initialization is in progress, false otherwise
     */
    public boolean isInitializing() {
        return mIsInitializing;
    }
    
    /**
     * Set up timeout for initialization.
     * If initialization doesn't complete within INIT_TIMEOUT_MS, mark it as failed.
     */
    private void setupInitializationTimeout() {
        // Cancel any existing timeout
        cancelInitializationTimeout();
        
        // Create new timeout runnable
        mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (AppLovinSharedManager.this) {
                    // Drops a timeout that fires after completion or failure has already taken the
                    // lock.
                    if (mIsInitializing && !mIsInitialized) {
                        handleInitializationFailure("Initialization timeout after " + INIT_TIMEOUT_MS + "ms");
                    }
                }
            }
        };
        
        // Schedule timeout
        mTimeoutHandler.postDelayed(mTimeoutRunnable, INIT_TIMEOUT_MS);
    }
    
    /**
     * Cancel the initialization timeout.
     */
    private void cancelInitializationTimeout() {
        if (mTimeoutRunnable != null) {
            // Removing the pending post keeps a stale timeout from failing a later attempt.
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
        }
    }
    
    /**
     * Handle initialization failure.
     * 
     * @param errorMessage Error message describing the failure
     */
    private synchronized void handleInitializationFailure(String errorMessage) {
        Log.e(TAG, "AppLovin SDK initialization failed: " + errorMessage);
        
        // Both flags reset, so the next request starts a fresh attempt instead of waiting.
        mIsInitializing = false;
        mIsInitialized = false;
        
        // Notify all pending callbacks
        for (InitCallback callback : mPendingCallbacks) {
            if (callback != null) {
                try {
                    callback.onInitializationFailed(errorMessage);
                } catch (Exception e) {
                    Log.e(TAG, "Error notifying failure callback", e);
                }
            }
        }
        
        // Clear the pending callbacks
        mPendingCallbacks.clear();
        
        // Cancel timeout
        cancelInitializationTimeout();
    }
    
}
