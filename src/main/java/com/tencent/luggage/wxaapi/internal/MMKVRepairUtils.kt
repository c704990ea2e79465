/*
 * Chooses between a shared MMKV store and an account-isolated one for the same key by writing
 * marker strings into the shared store. repairSharedMMKV runs once per default MmkvStore. It tags
 * non-empty, untagged shared data with the logged-in uin and sets SEAL_SHARED_DATA_TAG to "true"
 * or "false" depending on whether the isolated store holds data. sealOrUnsealSharedMMKV later
 * rewrites that tag on request, after a silent process kill, and posts toasts on ThreadPool. Both
 * methods lock the object and report each decision through reportSwitchState, which snapshots the
 * state of both stores for ShortcutReporter.
 */
package com.tencent.luggage.wxaapi.internal

import android.widget.Toast
import com.tencent.luggage.wxa.account.AccountManager
import com.tencent.luggage.wxa.base.AppContextHolder
import com.tencent.luggage.wxa.base.AppLog
import com.tencent.luggage.wxa.base.MmkvStore
import com.tencent.luggage.wxa.process.KillType
import com.tencent.luggage.wxa.process.ProcessKiller
import com.tencent.luggage.wxa.standalone_open_runtime.report.ShortcutReporter
import com.tencent.luggage.wxa.standalone_open_runtime_sdk.R
import com.tencent.luggage.wxa.storage.MMKVStorageProvider
import com.tencent.luggage.wxa.thread.ThreadPool
import com.tencent.mm.plugin.appbrand.appstorage.MMKVStorage
import com.tencent.mm.ui.base.ResourceHelper

object MMKVRepairUtils {
    /**
     * Both getters ask MMKVStorageProvider on every access instead of holding a reference, each
     * passing the literal "appId" as the key.
     */
    private val appStorage: MMKVStorage
        get() {
            return MMKVStorageProvider.shared("appId")
        }
    private val isolatedStorage: MMKVStorage
        get() {
            return MMKVStorageProvider.isolated("appId")
        }

    /**
     * The uin check and the run-once flag both run inside the lock, so two concurrent callers
     * cannot both pass the flag check.
     */
    @Synchronized
    fun repairSharedMMKV() {
        var currentUin = 0
        if (AccountManager.isLoggedIn()){
            currentUin = AccountManager.currentAccount()?.uin() ?: 0
        }
        // A logged-out user, a null account or a null uin all give 0. That aborts before the
        // run-once flag is set, so the repair is tried again on a later call.
        if (currentUin == 0) {
            AppLog.i("MMKVRepairUtils", "repairMMKV stop, uin is 0")
            return
        }
        if (MmkvStore.getDefault().getBoolean("RUN_MARK_SHARED_MMKV_OPERATOR", false)) {
            AppLog.i("MMKVRepairUtils", "already  RUN_MARK_SHARED_MMKV_OPERATOR")
            return
        }
        // The flag is written before the work begins, so if anything below throws, the repair is
        // not attempted again.
        MmkvStore.getDefault().putBoolean("RUN_MARK_SHARED_MMKV_OPERATOR", true)
        AppLog.i("MMKVRepairUtils", "call repairMMKV")
        // Only non-empty shared data without an owner tag gets claimed. An empty shared store, or
        // one already tagged, goes to the else branch and is left as is.
        if (appStorage.mmkv().count() != 0L && !appStorage.mmkv().contains("ACCOUNT_ISOLATE_UIN_SLOT")) {
            appStorage.mmkv().putString("ACCOUNT_ISOLATE_UIN_SLOT", currentUin.toString())
            AppLog.i("MMKVRepairUtils", "mark sharedMMKV to $currentUin")
            // An empty isolated store leaves nothing to switch to, so the shared data stays
            // unsealed ("false"). When isolated data exists, the shared data is sealed ("true").
            if (isolatedStorage.mmkv().count() == 0L) {
                reportSwitchState("default", "check", true)
                appStorage.mmkv().putString("SEAL_SHARED_DATA_TAG", "false")
                AppLog.i("MMKVRepairUtils", "don't seal sharedMMKV,because isolateMMKV is empty")
                reportSwitchState("default", "execute", null, 0L)
            } else {
                reportSwitchState("default", "check", false, 0L)
                appStorage.mmkv().putString("SEAL_SHARED_DATA_TAG", "true")
                AppLog.i("MMKVRepairUtils", "seal sharedMMKV")
            }
        } else {
            reportSwitchState("default", "check", false, 0L)
            AppLog.i("MMKVRepairUtils", "no need to mark sharedMMKV ,it's size is ${appStorage.mmkv().totalSize()}")
        }
    }

    /**
     * shouldUseSharedDenoteOldMMKV asks for the shared store to be the current one. operation is
     * only passed along to the reports.
     */
    @Synchronized
    fun sealOrUnsealSharedMMKV(shouldUseSharedDenoteOldMMKV: Boolean, operation: Int) {
        var currentUin = 0
        if (AccountManager.isLoggedIn()){
            currentUin = AccountManager.currentAccount()?.uin() ?: 0
        }
        if (currentUin == 0) {
            AppLog.i("MMKVRepairUtils", "sealOrUnLockSharedMMKV stop, uin is 0")
            reportSwitchState(scene = "notify", step = "check", willExecute = false, operation = operation)
            return
        }
        // The kill happens after the uin check but before any store check, so it occurs even when
        // the checks below decide not to switch.
        ProcessKiller.getInstance().kill(KillType.KILL_TYPE_SILENT)
        if (appStorage.mmkv().contains("ACCOUNT_ISOLATE_UIN_SLOT")) {
            // The tag must equal the current uin as a string. A tag written for another account
            // leaves both stores untouched and only reports check=false.
            if (appStorage.mmkv().getString("ACCOUNT_ISOLATE_UIN_SLOT", "") == currentUin.toString()) {
                // Uses equals to compare the store MMKVStorageProvider currently resolves for
                // "appId" with the shared store; true means the shared store is in use.
                val isSharedDenoteOldMMKV = MMKVStorageProvider.current("appId") == appStorage
                // For example, shared in use with true requested, or isolated in use with false
                // requested, means nothing is written.
                if (isSharedDenoteOldMMKV == shouldUseSharedDenoteOldMMKV) {
                    AppLog.i("MMKVRepairUtils", "currentMMKV is OK, don't need to switch, useOldMMKV: $shouldUseSharedDenoteOldMMKV")
                    reportSwitchState("notify", "check", false, operation = operation)
                } else if (shouldUseSharedDenoteOldMMKV) {
                    // The start and finish toasts are posted around a single synchronous tag
                    // write, and ThreadPool decides when each one actually shows.
                    ThreadPool.post(Runnable { showSwitchToOldStartToast() })
                    reportSwitchState("notify", "check", true, operation = operation)
                    appStorage.mmkv().putString("SEAL_SHARED_DATA_TAG", "false")
                    reportSwitchState("notify", "execute", switchCost = 0L, operation = operation)
                    AppLog.i("MMKVRepairUtils", "switch  to oldMMKV")
                    ThreadPool.post(Runnable { showSwitchToOldFinishToast() })
                } else {
                    // A switch to the isolated store is refused when that store is empty, the same
                    // rule repairSharedMMKV applies before sealing.
                    if (isolatedStorage.mmkv().count() == 0L) {
                        AppLog.i("MMKVRepairUtils", "switch  to newMMKV fail, isolateMMKV is empty")
                        reportSwitchState("notify", "check", false, operation = operation)
                    } else {
                        ThreadPool.post(Runnable { showSwitchToNewStartToast() })
                        reportSwitchState("notify", "check", true, operation = operation)
                        appStorage.mmkv().putString("SEAL_SHARED_DATA_TAG", "true")
                        AppLog.i("MMKVRepairUtils", "switch  to newMMKV")
                        reportSwitchState("notify", "execute", switchCost = 0L, operation = operation)
                        ThreadPool.post(Runnable { showSwitchToNewFinishToast() })
                    }
                }
            } else {
                reportSwitchState("notify", "check", false, operation = operation)
            }
        } else {
            reportSwitchState("notify", "check", false, operation = operation)
            AppLog.i("MMKVRepairUtils", "sharedMMKV it's size is ${appStorage.mmkv().totalSize()}")
        }
    }

    private fun showSwitchToOldStartToast() {
        Toast.makeText(AppContextHolder.getContext(),ResourceHelper.getString(AppContextHolder.getContext(), R.string.wxa_switch_backup_mmkv_begin),Toast.LENGTH_SHORT).show()
    }

    private fun showSwitchToOldFinishToast() {
        Toast.makeText(AppContextHolder.getContext(),ResourceHelper.getString(AppContextHolder.getContext(), R.string.wxa_switch_backup_mmkv_finish),Toast.LENGTH_SHORT).show()
    }

    /**
     * Both toast pairs use the same two string resources, so the user sees the same text whichever
     * direction the switch goes.
     */
    private fun showSwitchToNewStartToast() {
        Toast.makeText(AppContextHolder.getContext(),ResourceHelper.getString(AppContextHolder.getContext(), R.string.wxa_switch_backup_mmkv_begin),Toast.LENGTH_SHORT).show()
    }

    private fun showSwitchToNewFinishToast() {
        Toast.makeText(AppContextHolder.getContext(),ResourceHelper.getString(AppContextHolder.getContext(), R.string.wxa_switch_backup_mmkv_finish),Toast.LENGTH_SHORT).show()
    }

    /**
     * Account and store state are recomputed at call time, so a report sent after a tag write in
     * the same method reflects that write. willExecute, switchCost and operation are added to the
     * map only when they are non-null.
     */
    fun reportSwitchState(scene: String, step: String, willExecute: Boolean? = null, switchCost: Long? = null, operation: Int? = null) {
        var currentUin = 0
        if (AccountManager.isLoggedIn()){
            currentUin = AccountManager.currentAccount()?.uin() ?: 0
        }
        val haveSharedMMKV = appStorage.mmkv().count() != 0L
        // If shared data exists and carries an owner tag, the value is true only when the tag
        // matches the current uin. Untagged shared data gives true, and an empty store gives
        // false. For example, tag "123" with uin 456 gives false.
        val isMatchAccount = if (haveSharedMMKV && appStorage.mmkv().contains("ACCOUNT_ISOLATE_UIN_SLOT"))
            appStorage.mmkv().getString("ACCOUNT_ISOLATE_UIN_SLOT", "") == currentUin.toString() else haveSharedMMKV
        val haveNewMMKV = isolatedStorage.mmkv().count() != 0L
        val isSharedDenoteOldMMKV = MMKVStorageProvider.current("appId") == appStorage
        ShortcutReporter.reportMMKVSwitch(AppContextHolder.getContext(), RuntimeInfo.Host.appId(), hashMapOf<String, Any>().apply {
            put("scene", scene)
            put("step", step)
            put("have_old_mmkv", isMatchAccount)
            put("have_new_mmkv", haveNewMMKV)
            put("is_using_old_mmkv", isSharedDenoteOldMMKV)
            if(willExecute != null){
                put("will_execute", willExecute)
            }
            if(switchCost != null){
                put("switch_cost", switchCost)
            }
            if(operation != null){
                put("operation", operation)
            }
        })
    }
}
