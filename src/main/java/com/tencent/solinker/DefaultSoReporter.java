/*
 * Forwards every SoReporter callback to the reporter held in SoLinkerHelper.sSoReporter when one
 * is set, and drops the event otherwise.
 */
package com.tencent.solinker;

public class DefaultSoReporter implements SoReporter {
    @Override
    public void onInited(int code, String message) {
        // The field is read on every call, so a reporter assigned later still receives the events
        // that follow.
        if (SoLinkerHelper.sSoReporter != null) {
            SoLinkerHelper.sSoReporter.onInited(code, message);
        }
    }

    @Override
    public void onLoadFail(LinkResult result, Throwable e) {
        if (SoLinkerHelper.sSoReporter != null) {
            SoLinkerHelper.sSoReporter.onLoadFail(result, e);
        }
    }

    @Override
    public void onLoadSuccess(LinkResult result) {
        if (SoLinkerHelper.sSoReporter != null) {
            SoLinkerHelper.sSoReporter.onLoadSuccess(result);
        }
    }

    @Override
    public void onLinked(LinkResult result) {
        if (SoLinkerHelper.sSoReporter != null) {
            SoLinkerHelper.sSoReporter.onLinked(result);
        }
    }
}
