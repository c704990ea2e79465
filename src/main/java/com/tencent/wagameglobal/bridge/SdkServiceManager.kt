package com.tencent.wagameglobal.bridge

import com.tencent.wagameglobal.bridge.contracts.IAppBridge
import com.tencent.wagameglobal.bridge.contracts.IGameListBridge
import com.tencent.wagameglobal.bridge.contracts.IMiniGameBridge
import com.tencent.wagameglobal.bridge.contracts.ISdkResourceBridge
import java.util.concurrent.ConcurrentHashMap

/**
 * SdkServiceManager
 * Central registry for SDK service implementations.
 *
 * Host app should register implementations before using SDK features.
 *
 * Usage:
 * 1. Call SdkServiceManager.install { bind ... } in your Application.onCreate()
 * 2. Or register manually:
 *    SdkServiceManager.register(IAppBridge::class.java, YourAppBridgeImpl())
 *    SdkServiceManager.register(IMiniGameBridge::class.java, YourMiniGameBridgeImpl())
 *
 * 3. Access services via typed helpers:
 *    val app = SdkServiceManager.getAppBridge()
 *    val mini = SdkServiceManager.getMiniGameBridge()
 *
 * 4. Alternatively, use reified generics:
 *    val app = SdkServiceManager.require<IAppBridge>()
 */
object SdkServiceManager {

    /**
     * Entries are keyed by the exact Class token passed in, so a lookup by a subtype or supertype
     * misses. ConcurrentHashMap lets registration and lookup run on different threads.
     */
    private val services: ConcurrentHashMap<Class<*>, Any> = ConcurrentHashMap()

    /**
     * Register a service implementation for a specific interface class.
     * Subsequent calls override previous bindings.
     */
    fun <T : Any> register(clazz: Class<T>, impl: T) {
        // Last write wins: an earlier binding for the same class is replaced silently.
        services[clazz] = impl
    }

    /**
     * DSL installer for convenient one-time setup.
     * Example:
     * ```kotlin
     * SdkServiceManager.install {
     *     bind<IAppBridge>(MyAppBridge())
     *     bind<IMiniGameBridge>(MyMiniGameBridge())
     * }
     * ```
     */
    fun install(block: Installer.() -> Unit) {
        // Each bind registers at once, so if block throws partway, the earlier bindings stay
        // registered.
        Installer().apply(block)
    }

    class Installer {
        /**
         * Bind implementation with explicit class token.
         */
        fun <T : Any> bind(clazz: Class<T>, impl: T) {
            register(clazz, impl)
        }

        /**
         * Bind implementation with reified type.
         */
        inline fun <reified T : Any> bind(impl: T) {
            // T is inferred from impl when no type argument is given, so bind(MyImpl()) registers
            // under the implementation class, and getAppBridge and the other typed helpers will
            // not find it.
            register(T::class.java, impl)
        }
    }

    /**
     * Get registered service instance. Returns null if not registered.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(clazz: Class<T>): T? = services[clazz] as T?

    /**
     * Require a service instance. Throws if the service is not registered.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> require(clazz: Class<T>): T =
        services[clazz] as? T ?: throw IllegalStateException(
            "${clazz.simpleName} not registered. Please call SdkServiceManager.register() in Application.onCreate()."
        )

    // Reified convenience wrappers
    inline fun <reified T : Any> get(): T? = get(T::class.java)
    /**
     * Throws IllegalStateException when T is not registered; use get<T>() for optional services.
     */
    inline fun <reified T : Any> require(): T = require(T::class.java)

    /**
     * Convenience checker whether a service is registered.
     */
    fun <T : Any> isRegistered(clazz: Class<T>): Boolean = services.containsKey(clazz)

    /**
     * Typed helper for IAppBridge
     */
    fun getAppBridge(): IAppBridge = require(IAppBridge::class.java)

    /**
     * Typed helper for IMiniGameBridge
     */
    fun getMiniGameBridge(): IMiniGameBridge = require(IMiniGameBridge::class.java)

    /**
     * Typed helper for ISdkResourceBridge
     */
    fun getSdkResourceBridge(): ISdkResourceBridge = require(ISdkResourceBridge::class.java)

    /**
     * Typed helper for IGameListBridge (optional)
     */
    fun getGameListBridge(): IGameListBridge? = get(IGameListBridge::class.java)
}
