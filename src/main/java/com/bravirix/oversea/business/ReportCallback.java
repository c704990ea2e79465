/*
 * Receives the outcome of report uploads, and only instances built with reportType 2 act on HTTP
 * results. When such an upload succeeds, it saves the shared ReportDataStore's dataCount in the
 * app's private SharedPreferences, so the value outlives the process. A failure or a stopped
 * upload is only logged. As an ICallback it just logs the integer code it is given.
 */
package com.bravirix.oversea.business;

import android.content.Context;

import com.bravirix.comm.CTILog;
import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.oversea.comm.ReportDataHolder;
import com.bravirix.oversea.comm.ReportDataStore;
import com.bravirix.oversea.newapi.CTIPayNewAPI;
import com.bravirix.oversea.newapi.response.ICallback;

public final class ReportCallback implements ICallback, HttpCallback {

    /**
     * Fixed at construction; 2 selects the data-report handling in the HTTP callbacks.
     */
    public final int reportType;

    public ReportCallback(int reportType) {
        this.reportType = reportType;
    }

    private void onEventA(HttpResponse response) {

    }

    private void onEventB(HttpResponse response) {

    }

    private void onEventC(HttpResponse response) {

    }

    private void onEventD(HttpResponse response) {

    }

    private void onEventE(HttpResponse response) {

    }

    private void onEventF(HttpResponse response) {

    }

    @Override
    public void onSuccess(HttpResponse response) {
        // Any other report type returns without saving anything.
        if (this.reportType != 2) {
            return;
        }
        ReportDataStore reportDataStore = ReportDataHolder.reportStore;
        Context applicationContext = CTIPayNewAPI.singleton().getApplicationContext();
        // Without an application context the count is not persisted for this response.
        if (applicationContext != null) {
            int dataCount = reportDataStore.dataCount;
            // Mode 0 is MODE_PRIVATE, and apply() commits the edit asynchronously without
            // reporting errors.
            applicationContext.getSharedPreferences("BravirixUnipay", 0).edit().putInt("dataCount", dataCount).apply();
        }
    }

    @Override
    public void onFailure(HttpResponse response) {
        if (this.reportType != 2) {
            return;
        }
        CTILog.e("CTIPayManager", "reportData() onFailure.");
    }

    @Override
    public void onStop(HttpResponse response) {
        if (this.reportType != 2) {
            return;
        }
        CTILog.e("CTIPayManager", "reportData() onStop.");
    }

    @Override
    public void callback(int code) {
        // Only logs the code it receives; nothing else in this class depends on it.
        CTILog.i("CTIBaseRestore", "showInAppMessages:" + code);
    }
}
