/*
 * Gates key-value reports through a fixed allow list of report ids: only a listed id is passed on
 * to KvReporter, and any other id is dropped with a warning log.
 */
package com.tencent.luggage.wxaapi.internal

import com.tencent.luggage.wxa.base.AppLog
import com.tencent.mm.plugin.appbrand.profile.KvReporter

object ExtendReportUtil {
    private val allowedReportIds = listOf(10224)
    fun kvReport(reportId: Int, content: String, immediately: Boolean) {
        if (allowedReportIds.contains(reportId)) {
            KvReporter.report(reportId, content, true, false, immediately)
        } else {
            AppLog.w("Luggage.ExtendReportUtil", "kvReport: $reportId, is not allowed report")
        }
    }
}
