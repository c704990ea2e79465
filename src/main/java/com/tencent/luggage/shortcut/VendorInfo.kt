package com.tencent.luggage.shortcut

import android.os.Build

/**
 * Vendor information utility.
 *
 * Provides vendor-specific information for shortcut/notification strategies.
 */
object VendorInfo {

    /**
     * This uses the same lowercased substring test as VendorPermissionChecker, so both objects
     * classify a device alike.
     */
    private val manufacturer: String = Build.MANUFACTURER.lowercase()

    fun isHuawei(): Boolean = manufacturer.contains("huawei") || manufacturer.contains("honor")

    fun isXiaomi(): Boolean = manufacturer.contains("xiaomi")

    fun isOppo(): Boolean = manufacturer.contains("oppo")

    fun isVivo(): Boolean = manufacturer.contains("vivo")

    fun isSamsung(): Boolean = manufacturer.contains("samsung")

    fun isMeizu(): Boolean = manufacturer.contains("meizu")

    /**
     * Returns true if this vendor requires OEM-specific compat code on the
     * current Android API version.
     */
    fun needsCompat(): Boolean {
        // The first vendor that matches wins. For example, OPPO on API 29 gives true because 29 <
        // 30, while vivo on API 29 gives false.
        return when {
            isHuawei() -> Build.VERSION.SDK_INT < Build.VERSION_CODES.O  // 26
            isXiaomi() -> Build.VERSION.SDK_INT < Build.VERSION_CODES.O  // 26
            isOppo() -> Build.VERSION.SDK_INT < Build.VERSION_CODES.R    // 30
            isVivo() -> Build.VERSION.SDK_INT < Build.VERSION_CODES.Q    // 29
            isSamsung() -> Build.VERSION.SDK_INT < Build.VERSION_CODES.O // 26
            isMeizu() -> Build.VERSION.SDK_INT < Build.VERSION_CODES.O   // 26
            else -> false
        }
    }

    /**
     * Get the current device's vendor display name.
     */
    fun vendorName(): String {
        return when {
            isHuawei() -> "Huawei/Honor"
            isXiaomi() -> "Xiaomi/MIUI"
            isOppo() -> "OPPO/ColorOS"
            isVivo() -> "VIVO/FuntouchOS"
            isSamsung() -> "Samsung"
            isMeizu() -> "Meizu"
            else -> {
                val name = manufacturer
                // Only the first character is uppercased; for example "acme" becomes "Acme". An
                // empty manufacturer is returned unchanged.
                if (name.isNotEmpty()) name.replaceFirstChar { it.uppercase() } else name
            }
        }
    }

    /**
     * Get the API threshold for this vendor (below this = needs compat code).
     */
    fun thresholdApi(): Int {
        // These values match needsCompat for each listed vendor. needsCompat still returns false
        // for an unknown vendor, whatever this fallback reports.
        return when {
            isHuawei() -> Build.VERSION_CODES.O
            isXiaomi() -> Build.VERSION_CODES.O
            isOppo() -> Build.VERSION_CODES.R
            isVivo() -> Build.VERSION_CODES.Q
            isSamsung() -> Build.VERSION_CODES.O
            isMeizu() -> Build.VERSION_CODES.O
            else -> Build.VERSION_CODES.O
        }
    }

    /**
     * Summary of vendor + API info.
     */
    fun describe(): String {
        return "Vendor: ${vendorName()}, Current API: ${Build.VERSION.SDK_INT}, " +
                "Threshold API: ${thresholdApi()}, Needs Compat: ${needsCompat()}"
    }
}
