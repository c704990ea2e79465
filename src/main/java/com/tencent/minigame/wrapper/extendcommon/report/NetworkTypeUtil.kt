package com.tencent.minigame.wrapper.extendcommon.report

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.Log

/**
 * 网络类型获取工具类
 */
object NetworkTypeUtil {

    private const val TAG = "NetworkTypeUtil"

    const val NETWORK_TYPE_WIFI = "wifi"
    const val NETWORK_TYPE_2G = "2g"
    const val NETWORK_TYPE_3G = "3g"
    const val NETWORK_TYPE_4G = "4g"
    const val NETWORK_TYPE_5G = "5g"
    const val NETWORK_TYPE_NONE = "none"
    const val NETWORK_TYPE_UNKNOWN = "unknown"

    /** NETWORK_TYPE_NR = 20，部分 SDK 版本中 TelephonyManager 未导出此常量，手动定义替代 */
    private const val NETWORK_TYPE_NR_SUBTYPE = 20

    /**
     * 获取当前网络类型
     *
     * @return 网络类型字符串：wifi / 2g / 3g / 4g / 5g / none / unknown
     */
    fun getNetworkType(): String {
        // With no context configured, the result is "none", not "unknown".
        val context = ReportConfig.getContext() ?: return NETWORK_TYPE_NONE
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return NETWORK_TYPE_NONE
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
                ?: return NETWORK_TYPE_NONE
            if (!activeNetworkInfo.isConnected) return NETWORK_TYPE_NONE

            when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> NETWORK_TYPE_WIFI
                else -> {
                    // Mobile subtypes: GPRS, EDGE, CDMA, 1xRTT, iDEN and GSM give 2g, TD-SCDMA
                    // gives 3g; the rest are graded by numeric order: UMTS 3 up to below LTE 13
                    // gives 3g, LTE up to below NR 20 gives 4g, and 20 and above gives 5g.
                    // Subtype 0 gives unknown.
                    when (activeNetworkInfo.subtype) {
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_IDEN,
                        TelephonyManager.NETWORK_TYPE_GSM -> NETWORK_TYPE_2G
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NETWORK_TYPE_3G
                        // UMTS/HSDPA 等由 subtype >= 3 统一处理
                        else -> {
                            // The 5G test has to come before the 4G test, because every NR subtype
                            // is also >= LTE.
                            if (activeNetworkInfo.subtype >= NETWORK_TYPE_NR_SUBTYPE) {
                                NETWORK_TYPE_5G
                            } else if (activeNetworkInfo.subtype >= TelephonyManager.NETWORK_TYPE_LTE) {
                                NETWORK_TYPE_4G
                            } else if (activeNetworkInfo.subtype >= TelephonyManager.NETWORK_TYPE_UMTS) {
                                NETWORK_TYPE_3G
                            } else {
                                NETWORK_TYPE_UNKNOWN
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a SecurityException without network-state permission, gives
            // "unknown".
            Log.e(TAG, "getNetworkType error", e)
            NETWORK_TYPE_UNKNOWN
        }
    }
}
