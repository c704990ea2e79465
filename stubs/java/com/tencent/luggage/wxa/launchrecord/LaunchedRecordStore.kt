// Stand-in for the game runtime SDK's launch record store (com.tencent.luggage.wxa.launchrecord.LaunchedRecordStore): the stand-in api's records.
package com.tencent.luggage.wxa.launchrecord

import com.tencent.luggage.wxaapi.WxaAppLaunchedRecord
import com.tencent.luggage.wxaapi.internal.WxaApiImpl
import java.util.concurrent.TimeUnit

object LaunchedRecordStore {
    private const val DAY_MS = 24L * 3600 * 1000

    /** The records whose last launch lies within range days ago (0..n: launched in the last n days). */
    @JvmStatic
    @JvmOverloads
    fun getRecords(range: IntRange = 0..Int.MAX_VALUE): List<WxaAppLaunchedRecord> {
        val api = WxaApiImpl.current() ?: return emptyList()
        val now = System.currentTimeMillis()
        return api.getWxaAppLaunchedRecords(true, false).filter {
            // lastLaunchTime is in nanoseconds since the epoch
            val days = ((now - TimeUnit.NANOSECONDS.toMillis(it.lastLaunchTime)) / DAY_MS).toInt()
            days in range
        }
    }
}
