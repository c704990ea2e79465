package com.bravirix.oversea.newnetwork.model;

import android.text.TextUtils;

/**
 * One page of report records ("num=..&record0=.."), posted as it is to the report cgi.
 */
public class ReportRequest extends DataReportRequest {
    public String content = "";
    public boolean needReport;

    public void build() {
        cgiPath = "/cgi-bin/log_data.fcg";
        name = "report";
        params.clear();
        params.put("content", content);
        needReport = !TextUtils.isEmpty(content);
    }

    @Override
    public String getBody() {
        return content;
    }
}
