package com.bravirix.oversea.newnetwork.model;

import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * A request to the report domain; its own failures are not reported again.
 */
public class DataReportRequest extends HttpRequest {
    @Override
    protected String getDomain() {
        return GlobalData.singleton().reportDomain;
    }
}
