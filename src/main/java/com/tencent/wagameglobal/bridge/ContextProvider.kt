package com.tencent.wagameglobal.bridge

import android.content.Context

/**
 * ContextProvider
 * Global Android Context Provider for the SDK
 *
 * This class provides a centralized way to access Android Context throughout the SDK.
 *
 * Usage:
 * 1. Call ContextProvider.setContext(context) in your Application.onCreate()
 * 2. Use ContextProvider.getContext() anywhere in the SDK to get the context
 *
 * Example:
 * ```kotlin
 * class MyApplication : Application() {
 *     override fun onCreate() {
 *         super.onCreate()
 *         ContextProvider.setContext(this)
 *     }
 * }
 * ```
 */
object ContextProvider {

    /**
     * Volatile so a context set on one thread is seen by readers on other threads. Writes are not
     * synchronized, so the last setContext call wins.
     */
    @Volatile
    private var context: Context? = null

    /**
     * Initialize the context provider with an Android Context
     *
     * This method should be called once, typically in Application.onCreate().
     * The context will be converted to applicationContext to avoid memory leaks.
     *
     * @param ctx The Android Context, or Application instance
     * @throws IllegalArgumentException if the application context cannot be obtained from the provided context
     *
     * Example:
     * ```kotlin
     * class MyApplication : Application() {
     *     override fun onCreate() {
     *         super.onCreate()
     *         ContextProvider.setContext(this)
     *     }
     * }
     * ```
     */
    fun setContext(ctx: Context) {
        // Only the application context is stored, so this singleton never holds an Activity. A
        // null applicationContext throws and leaves any previously stored context in place.
        context = ctx.applicationContext
            ?: throw IllegalArgumentException(
                "Cannot get application context from the provided context. " +
                "Please ensure you're calling this from a valid Android context."
            )
    }

    /**
     * Get the Android Context
     *
     * @return The applicationContext that was set
     * @throws IllegalStateException if the context has not been initialized yet
     *
     * Example:
     * ```kotlin
     * val context = ContextProvider.getContext()
     * val resources = context.resources
     * ```
     */
    fun getContext(): Context {
        // Throws instead of returning null, so callers need no null check but must run after
        // setContext.
        return context ?: throw IllegalStateException(
            "Context not initialized. Please call ContextProvider.setContext() " +
            "in Application.onCreate()"
        )
    }

    /**
     * Check if the context has been initialized
     *
     * @return true if context has been set, false otherwise
     *
     * Example:
     * ```kotlin
     * if (ContextProvider.isInitialized()) {
     *     val context = ContextProvider.getContext()
     * }
     * ```
     */
    fun isInitialized(): Boolean = context != null

    /**
     * Clear the stored context
     *
     * This should only be called when you need to reset the context,
     * such as during testing or when switching application contexts.
     *
     * Example:
     * ```kotlin
     * ContextProvider.clear()
     * ```
     */
    fun clear() {
        // After clearing, getContext throws and isInitialized returns false until setContext is
        // called again.
        context = null
    }
}
