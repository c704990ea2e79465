/*
 * Builds report parameters shared by all auction reports.
 */
package com.qq.e.tan.auction;

import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.report.ReportParams;

public abstract class ReportUtil {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Tags a report with the placement's mediation id and trace id so auction events can be
     * correlated.
     */
    public static ReportParams buildReportParams(MediationConfig config) {
        ReportParams params = new ReportParams();
        params.put("mediation_id", config.mediationId);
        params.put("trace_id", config.debugInfo);
        return params;
    }
}
