/*
 * Reads device state from Android system services and returns it as plain values: storage from
 * StatFs, memory from ActivityManager, battery from BatteryManager and the battery broadcast, plus
 * process, foreground, emulator and debug checks. The storage getters return raw bytes and fall
 * back to 0 on any exception, and getStorageInfo converts all four through bytesToMb.
 * getSystemMemoryInfo and getBatteryInfo likewise gather several readings into the data classes
 * declared at the top. The object holds no state, so its methods can be called in any order.
 */
package com.tencent.luggage.wxa.device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.Log

object DeviceUtil {
    data class SystemMemoryInfo(
        val totalMemoryMb: Long,
        val availableMemoryMb: Long,
        val usedMemoryMb: Long,
        val memoryUsagePercent: Int,
        val isLowMemory: Boolean,
    )

    data class StorageInfo(
        val totalInternalStorageMb: Long,
        val freeInternalStorageMb: Long,
        val totalExternalStorageMb: Long,
        val freeExternalStorageMb: Long,
    )

    data class BatteryInfo(
        val batteryLevel: Int,
        val batteryStatus: String,
        val isCharging: Boolean,
    )

    /**
     * Integer division truncates at each step, so 1,572,863 bytes gives 1 and anything under
     * 1,048,576 bytes gives 0.
     */
    fun bytesToMb(bytes: Long): Long {
        return bytes / 1024 / 1024
    }

    /**
     * Measures the data partition; a failure is logged and returned as 0, which callers cannot
     * tell apart from an empty volume.
     */
    fun getTotalInternalStorage(): Long {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            stat.totalBytes
        } catch (e: Exception) {
            Log.e("GameUtil", "获取内部存储总空间失败: ${e.message}")
            0L
        }
    }

    fun getTotalExternalStorage(): Long {
        return try {
            // Reads the external volume only when it is not removable; otherwise, or on error, the
            // total is 0.
            if (!Environment.isExternalStorageRemovable()) {
                val stat = StatFs(Environment.getExternalStorageDirectory().path)
                stat.totalBytes
            } else {
                0L
            }
        } catch (e: Exception) {
            Log.e("GameUtil", "获取外部存储总空间失败: ${e.message}")
            0L
        }
    }

    fun getAvailableInternalStorage(): Long {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            stat.availableBytes
        } catch (e: Exception) {
            Log.e("GameUtil", "获取内部存储可用空间失败: ${e.message}")
            0L
        }
    }

    fun getAvailableExternalStorage(): Long {
        return try {
            // Free space is read only while the external volume reports mounted; any other state
            // yields 0.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val stat = StatFs(Environment.getExternalStorageDirectory().path)
                stat.availableBytes
            } else {
                0L
            }
        } catch (e: Exception) {
            Log.e("GameUtil", "获取外部存储可用空间失败: ${e.message}")
            0L
        }
    }

    fun getBatteryStatus(batteryManager: BatteryManager?): String {
        return try {
            // A null manager gives -1, which no branch matches, so the result is "Unknown (-1)"; a
            // thrown exception gives "Error".
            val status = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) ?: -1
            when (status) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "Charging"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "Discharging"
                BatteryManager.BATTERY_STATUS_FULL -> "Full"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "Not Charging"
                BatteryManager.BATTERY_STATUS_UNKNOWN -> "null"
                else -> "Unknown ($status)"
            }
        } catch (e: Exception) {
            "Error"
        }
    }

    fun isEmulator(context: Context): Boolean {
        return try {
            // 检查设备特征
            if (Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("null") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk" == Build.PRODUCT) return true

            // 检查电话相关特征
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // With no TelephonyManager the device is treated as having a card, so the final check
            // returns false.
            val hasTelephonyFeature = telephonyManager?.hasIccCard() ?: true
            // Below API P the type is fixed to GSM, so on those versions the SIM check alone can
            // never return true.
            val deviceType = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                telephonyManager?.phoneType ?: -1
            } else {
                TelephonyManager.PHONE_TYPE_GSM
            }

            // 如果没有SIM卡且不是真实电话设备，可能是模拟器
            !hasTelephonyFeature && deviceType == TelephonyManager.PHONE_TYPE_NONE
        } catch (e: Exception) {
            // Any exception from the system services makes the device count as real hardware.
            false
        }
    }

    fun isAppInForeground(context: Context): Boolean {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // If the list or manager is null, find yields null, the importance comparison is false
            // and the app counts as background.
            val runningAppProcesses = activityManager?.runningAppProcesses
            val packageName = context.packageName

            // only the first process carrying the package name is checked
            runningAppProcesses?.find { processInfo ->
                processInfo.processName == packageName
            }?.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } catch (e: Exception) {
            false
        }
    }

    fun getProcessName(context: Context): String {
        // From API 33 the platform supplies the name directly; older versions search running
        // processes for this pid.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            return Process.myProcessName()
        }

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val runningProcesses = activityManager?.runningAppProcesses

        return runningProcesses?.find {
            it.pid == Process.myPid()
        }?.processName ?: context.packageName
    }

    fun getUptimeSeconds(): Long {
        // Elapsed time since boot including deep sleep, truncated to whole seconds.
        return SystemClock.elapsedRealtime() / 1000L
    }

    fun getSystemMemoryInfo(context: Context): SystemMemoryInfo {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        // If the manager is missing, memoryInfo is left unfilled and the zero-total branch below
        // keeps the percent at 0.
        activityManager?.getMemoryInfo(memoryInfo)

        val totalMemoryMb = bytesToMb(memoryInfo.totalMem)
        val availableMemoryMb = bytesToMb(memoryInfo.availMem)
        val usedMemoryMb = totalMemoryMb - availableMemoryMb
        // Computed from raw bytes rather than the truncated megabytes, so 4 GiB total with 1 GiB
        // free gives 75.
        val memoryUsagePercent = if (memoryInfo.totalMem > 0) {
            ((memoryInfo.totalMem - memoryInfo.availMem).toFloat() / memoryInfo.totalMem * 100).toInt()
        } else {
            0
        }

        return SystemMemoryInfo(
            totalMemoryMb = totalMemoryMb,
            availableMemoryMb = availableMemoryMb,
            usedMemoryMb = usedMemoryMb,
            memoryUsagePercent = memoryUsagePercent,
            isLowMemory = memoryInfo.lowMemory,
        )
    }

    fun getStorageInfo(): StorageInfo {
        return StorageInfo(
            totalInternalStorageMb = bytesToMb(getTotalInternalStorage()),
            freeInternalStorageMb = bytesToMb(getAvailableInternalStorage()),
            totalExternalStorageMb = bytesToMb(getTotalExternalStorage()),
            freeExternalStorageMb = bytesToMb(getAvailableExternalStorage()),
        )
    }

    fun getBatteryInfo(context: Context): BatteryInfo {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        // -1 signals that no BatteryManager was available.
        val batteryLevel = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
        val batteryStatus = getBatteryStatus(batteryManager)

        // 检查是否正在充电
        val chargePlugFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver returns the current sticky battery intent without registering anything,
        // so there is nothing to unregister.
        val chargePlugIntent = context.registerReceiver(null, chargePlugFilter)
        val chargePlug = chargePlugIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        // EXTRA_PLUGGED is 0 when running on battery; a missing intent or extra gives -1, so both
        // count as not charging.
        val isCharging = chargePlug > 0

        return BatteryInfo(
            batteryLevel = batteryLevel,
            batteryStatus = batteryStatus,
            isCharging = isCharging,
        )
    }

    fun isAdbEnabled(context: Context): Boolean {
        // A missing setting defaults to 0, and only the exact value 1 counts as enabled.
        return android.provider.Settings.Global.getInt(
            context.contentResolver,
            android.provider.Settings.Global.ADB_ENABLED, 0
        ) == 1
    }

    fun isDebuggable(context: Context): Boolean {
        // Checks the flag on this app's own ApplicationInfo, not a device-wide setting.
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
