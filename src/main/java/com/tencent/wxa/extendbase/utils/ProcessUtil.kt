/*
 * Finds out which process the code runs in and whether it is the ":wxa_container" process. It also
 * checks whether such a process is running at all. safeGetProcessName picks its source by API
 * level: Application.getProcessName on Android P and later. Below P it uses reflection on
 * ActivityThread, and if that throws, it searches the running processes by pid and then reads
 * /proc/<pid>/cmdline. Lookup failures are swallowed and come back as false, null or an empty
 * string.
 */
package com.tencent.wxa.extendbase.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build

import com.tencent.wxa.extendbase.WxaExtendBaseContxt

import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.InputStream

object ProcessUtil {
    fun isWxaContainerProcess(): Boolean {
        // A null name becomes an empty string, which holds no marker, so the result is false.
        return isWxaContainerProcess(safeGetProcessName(WxaExtendBaseContxt.application) ?: "")
    }

    fun isWxaContainerProcess(processName: String): Boolean {
        // This is a substring match, so a name such as "com.app:wxa_container2" also counts.
        return processName.contains(":wxa_container")
    }

    fun isWxaContainerProcessAlive(context: Context): Boolean {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null process list and any exception both give false.
            activityManager.runningAppProcesses?.any { process ->
                process.processName?.contains(":wxa_container") == true
            } ?: false
        } catch (error: Exception) {
            false
        }
    }

    fun safeGetProcessName(context: Context?): String? {
        if (context == null) return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This static method needs no context, but a null context has already returned null
            // above.
            Application.getProcessName()
        } else {
            try {
                getCurrentProcessNameByActivityThread()
            } catch (ex: Exception) {
                getProcessNameByPid(context, android.os.Process.myPid())
            }
        }
    }

    private fun getCurrentProcessNameByActivityThread(): String? {
        // The false argument loads the class without initializing it. The hidden static method is
        // invoked with a null receiver, and a non-String result becomes null.
        return Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            .getDeclaredMethod("currentProcessName")
            .apply { isAccessible = true }
            .invoke(null) as? String
    }

    private fun getProcessNameByPid(context: Context?, pid: Int): String {
        // A null context or a pid of zero or below skips both lookups and yields an empty string.
        if (context != null && pid > 0) {
            try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val processes = manager.runningAppProcesses

                for (info in processes) {
                    if (info.pid == pid && info.processName != null && info.processName != "") {
                        return info.processName
                    }
                }
            } catch (e: Exception) {
            }

            var inputStream: InputStream? = null

            try {
                val buffer = ByteArray(128)
                inputStream = BufferedInputStream(FileInputStream("/proc/" + pid + "/cmdline"))
                // Only one read of at most 128 bytes is used, so a longer name is cut at that
                // length.
                val count = inputStream.read(buffer)
                if (count > 0) {
                    // cmdline is NUL-terminated; cut at the first non-printable byte
                    val index = buffer.indexOfFirst { it > 128 || it <= 0 }
                    // Kotlin bytes are signed, so the cut falls at the first zero or negative
                    // byte. For example, "com.app:x\0..." gives "com.app:x"; with no such byte,
                    // all bytes read are kept.
                    val newCount = if (index >= 0) index else count
                    return String(buffer, 0, newCount, Charsets.UTF_8)
                }
            } catch (e: Exception) {
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                }
            }
        }

        return ""
    }
}
