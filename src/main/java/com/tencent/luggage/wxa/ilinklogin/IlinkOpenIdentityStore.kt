/*
 * Persists the ilink login identity and host settings in one MMKV-backed file, and also exposes
 * that file through the SharedPreferences and Editor interfaces. Reads go through readPrefs and
 * writes through writePrefs, both opened on the same file name. Each typed setter updates a cached
 * field, logs when the value changes and writes the key. Each getter reloads its cached field from
 * storage, so the field mainly serves change logging. AuthLoginTask writes uin, username and mode
 * here after a successful login.
 */
package com.tencent.luggage.wxa.ilinklogin

import android.content.SharedPreferences
import android.util.Log
import com.tencent.luggage.wxa.account.WxaAccountManager
import com.tencent.luggage.wxa.util.AppContextHolder
import com.tencent.luggage.wxa.util.AppLog
import com.tencent.luggage.wxa.util.MmkvStore

object IlinkOpenIdentityStore : SharedPreferences, SharedPreferences.Editor {
    /**
     * Two handles on one file: getters read through this one, while every put, remove, apply and
     * commit goes to writePrefs.
     */
    private val readPrefs = MmkvStore.open("IlinkOpenIdentityStore.bin")
    private val writePrefs = MmkvStore.open("IlinkOpenIdentityStore.bin")


    fun setIlinkUin(uin: Long) {
        putLong("__KEY_ILINK_UIN__", uin)
    }

    /**
     * Returns 0 when no uin has been stored.
     */
    fun getIlinkUin(): Long = getLong("__KEY_ILINK_UIN__", 0)

    fun setIlinkUsername(value: String?) {
        putString("__KEY_ILINK_USERNAME__", value)
    }

    /**
     * A missing or null value yields an empty string, so this getter never returns null.
     */
    fun getIlinkUsername(): String = getString("__KEY_ILINK_USERNAME__", "") ?: ""


    /**
     * Wipes every key, username and host settings included, through a freshly opened handle. It
     * logs a stack trace so callers can be traced, and returns the store itself as the editor.
     */
    override fun clear(): SharedPreferences.Editor {
        AppLog.warn("Luggage.Wxa.IlinkOpenIdentityStore", "dangerous call of 'clear', stack:${Log.getStackTraceString(Throwable())}")
        MmkvStore.open("IlinkOpenIdentityStore.bin").clear()
        return this
    }

    /**
     * Removes only these five keys; the username, host app id and host ABI keys are kept.
     */
    fun clearAuthValues() {
        for (key in arrayOf(
            "__KEY_ILINK_UIN__",
            "__KEY_CURRENT_LOGIN_MODE__",
            "__KEY_CURRENT_LOGIN_ILINK_APPID__",
            "__KEY_TDI_AUTH_SESSION_TYPE__",
            "__KEY_TDI_AUTH_SESSION_MODULE_TYPE__"
        )) {
            AppLog.info("Luggage.Wxa.IlinkOpenIdentityStore", "clearAuthValues for key:$key")
            remove(key)
        }
    }

    /**
     * Starts as an empty string, so the first set with null still logs a change.
     */
    private var currentLoginIlinkAppId: String? = ""

    fun setCurrentLoginIlinkAppId(value: String?) {
        if (currentLoginIlinkAppId != value)
            AppLog.info("Luggage.Wxa.IlinkOpenIdentityStore", "currentLoginIlinkAppID.set $currentLoginIlinkAppId -> $value")

        currentLoginIlinkAppId = value
        putString("__KEY_CURRENT_LOGIN_ILINK_APPID__", value)
    }

    fun getCurrentLoginIlinkAppId(): String? {
        // Reads storage on each call. When the stored id is null or empty, the stored host app id
        // is used itself as a key: with host id h1 the result is whatever string is stored under
        // key h1, or null if there is none.
        currentLoginIlinkAppId = getString("__KEY_CURRENT_LOGIN_ILINK_APPID__", null)
        if (currentLoginIlinkAppId.isNullOrEmpty()) {
            // fall back to the value stored under the host app id
            val hostAppID = getCurrentHostAppId()
            if (!hostAppID.isNullOrEmpty()) {
                currentLoginIlinkAppId =
                    getString(hostAppID, null)
            }
        }
        return currentLoginIlinkAppId
    }

    /**
     * Used only for change logging; getCurrentLoginMode reads storage and does not update it.
     */
    private var currentLoginMode: LoginMode = LoginMode.None

    fun setCurrentLoginMode(value: LoginMode) {
        if (currentLoginMode != value)
            AppLog.info(
                "Luggage.Wxa.IlinkOpenIdentityStore",
                "currentLoginMode.set $currentLoginMode -> $value, stack:${Log.getStackTraceString(Throwable())}"
            )

        currentLoginMode = value
        // Stored as the enum ordinal, so reordering the LoginMode constants would change what
        // saved values mean.
        putInt("__KEY_CURRENT_LOGIN_MODE__", value.ordinal)
    }

    fun getCurrentLoginMode(): LoginMode {
        // The default -1 matches no ordinal, so a missing key falls through the loop; a stored 3
        // returns the constant whose ordinal is 3.
        val i = getInt("__KEY_CURRENT_LOGIN_MODE__", -1)
        for (mode in LoginMode.values()) {
            if (i == mode.ordinal) {
                return mode
            }
        }
        AppLog.warn("Luggage.Wxa.IlinkOpenIdentityStore", "currentLoginMode.get() no serialized value in mmkv")
        // Without a supported app context the result is None and nothing is written. Otherwise an
        // IEGG host gets ILinkIEGGAuth persisted, so the next call finds it in storage, and other
        // hosts get None with no write.
        if (!AppContextHolder.isSupported()) {
            return LoginMode.None
        }
        val isIeggApp = WxaAccountManager.isIeggAuth()
        if (isIeggApp) {
            val mode: LoginMode = LoginMode.ILinkIEGGAuth
            putInt("__KEY_CURRENT_LOGIN_MODE__", mode.ordinal)
            return mode
        } else {
            return LoginMode.None
        }
    }

    private var currentHostAppId: String? = null

    fun setCurrentHostAppId(value: String?) {
        if (currentHostAppId != value)
            AppLog.info("Luggage.Wxa.IlinkOpenIdentityStore", "currentHostAppID.set $currentHostAppId -> $value")
        currentHostAppId = value
        putString("__KEY_CURRENT_HOST_APPID__", value)
    }

    fun getCurrentHostAppId(): String? {
        currentHostAppId = getString("__KEY_CURRENT_HOST_APPID__", null)
        return currentHostAppId
    }

    private var hostAbi: Int = 0

    fun setHostAbi(abi: Int) {
        if (hostAbi != abi) {
            AppLog.info("Luggage.Wxa.IlinkOpenIdentityStore", "hostAbi.set $hostAbi -> $abi")
        }
        hostAbi = abi
        putInt("__KEY_HOST_ABI__", abi)
    }

    fun getHostAbi(): Int {
        // A missing key reads as ABI 0.
        hostAbi = getInt("__KEY_HOST_ABI__", 0)
        return hostAbi
    }

    /**
     * Session type defaults to 1, both in this cache and in the getter when the key is missing;
     * module type defaults to 0.
     */
    private var tdiAuthSessionType: Int = 1
    fun setTdiAuthSessionType(sessionType: Int) {
        if (tdiAuthSessionType != sessionType)
            AppLog.info(
                "Luggage.Wxa.IlinkOpenIdentityStore",
                "tdiAuthSessionType.set $tdiAuthSessionType -> $sessionType"
            )

        tdiAuthSessionType = sessionType
        putInt("__KEY_TDI_AUTH_SESSION_TYPE__", sessionType)
    }

    fun getTdiAuthSessionType(): Int {
        tdiAuthSessionType = getInt("__KEY_TDI_AUTH_SESSION_TYPE__", 1)
        return tdiAuthSessionType
    }

    private var tdiAuthSessionModuleType: Int = 0
    fun setTdiAuthSessionModuleType(sessionType: Int) {
        if (tdiAuthSessionModuleType != sessionType)
            AppLog.info(
                "Luggage.Wxa.IlinkOpenIdentityStore",
                "tdiAuthSessionModuleType.set $tdiAuthSessionModuleType -> $sessionType"
            )

        tdiAuthSessionModuleType = sessionType
        putInt("__KEY_TDI_AUTH_SESSION_MODULE_TYPE__", sessionType)
    }

    fun getTdiAuthSessionModuleType(): Int {
        tdiAuthSessionModuleType = getInt("__KEY_TDI_AUTH_SESSION_MODULE_TYPE__", 0)
        return tdiAuthSessionModuleType
    }

    /**
     * apply and commit flush writePrefs only. The put methods return writePrefs' own result, while
     * edit returns an editor obtained from readPrefs.
     */
    override fun apply() {
        writePrefs.apply()
    }

    override fun commit(): Boolean {
        return writePrefs.commit()
    }

    override fun contains(key: String?): Boolean {
        return readPrefs.contains(key)
    }

    override fun edit(): SharedPreferences.Editor {
        return readPrefs.edit()
    }

    override fun getAll(): MutableMap<String, *> {
        return readPrefs.all
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return readPrefs.getBoolean(key, defValue)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return readPrefs.getFloat(key, defValue)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return readPrefs.getInt(key, defValue)
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return readPrefs.getLong(key, defValue)
    }

    override fun getString(key: String?, defValue: String?): String? {
        return readPrefs.getString(key, defValue)
    }

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return readPrefs.getStringSet(key, defValues)
    }

    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
        return writePrefs.putBoolean(key, value)
    }

    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor {
        return writePrefs.putFloat(key, value)
    }

    override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
        return writePrefs.putInt(key, value)
    }

    override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
        return writePrefs.putLong(key, value)
    }

    override fun putString(key: String?, value: String?): SharedPreferences.Editor {
        return writePrefs.putString(key, value)
    }

    override fun putStringSet(
        key: String?,
        values: MutableSet<String>?
    ): SharedPreferences.Editor {
        return writePrefs.putStringSet(key, values)
    }

    /**
     * Listeners are registered on readPrefs, the read handle, not on writePrefs.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        return readPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun remove(key: String?): SharedPreferences.Editor {
        return writePrefs.remove(key)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        return readPrefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

}
