/*
 * Collects report entries in an in-memory list. At construction it reads a saved count from
 * SharedPreferences, but only if the API singleton already has an application context.
 */
package com.bravirix.oversea.comm;

import android.content.Context;
import android.text.TextUtils;

import com.bravirix.oversea.newapi.CTIPayNewAPI;

import java.util.ArrayList;

public final class ReportDataStore {
    public ArrayList entries = null;
    /**
     * Stays 0 when no context exists at construction time.
     */
    public int dataCount = 0;

    public ReportDataStore() {
        this.entries = new ArrayList(16);
        Context localContext = CTIPayNewAPI.singleton().getApplicationContext();
        if (localContext != null) {
            this.dataCount = localContext.getSharedPreferences("BravirixUnipay", 0).getInt("dataCount", 0);
        }
    }

    public final void addEntry(String paramString1, String paramString2) {
        synchronized (this) {
            // A null or empty key drops the entry entirely.
            if (!TextUtils.isEmpty(paramString1)) {
                ReportEntry localReportEntry = new ReportEntry();
                localReportEntry.key = paramString1;
                // An empty value still keeps the entry, with value left null.
                if (!TextUtils.isEmpty(paramString2))
                    localReportEntry.value = paramString2;
                this.entries.add(localReportEntry);
            }
        }
    }
}
