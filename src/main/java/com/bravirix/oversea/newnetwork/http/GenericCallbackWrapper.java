/*
 * Wraps another HttpCallback so that each outcome is first reported to a NetworkManager2 through
 * reportCgiDuration, tagged "Fail", "Stop" or "Succ", and only then passed to the wrapped
 * callback. The mode field picks a switch branch. In each of the three methods, every branch,
 * including default, does the same reporting and forwarding, so any mode value behaves alike. A
 * null next callback leaves the wrapper as a pure reporter.
 */
package com.bravirix.oversea.newnetwork.http;

import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;

public final class GenericCallbackWrapper implements HttpCallback {
    /**
     * Passed to the static reportCgiDuration on every outcome; this class never calls it directly
     * or checks it for null.
     */
    public final NetworkManager2 reporter;
    /**
     * Optional downstream callback; when null, outcomes are still reported but go no further.
     */
    public final HttpCallback next;
    /**
     * Fixed at construction; no branch it selects behaves differently from another.
     */
    public final int mode;

    public GenericCallbackWrapper(NetworkManager2 reporter, HttpCallback next, int mode) {
        this.mode = mode;
        this.reporter = reporter;
        this.next = next;
    }

    @Override
    public void onFailure(HttpResponse httpResponse) {
        switch(this.mode) {
            case 0:
                // Reporting comes before forwarding, so the duration is recorded even if the
                // wrapped callback throws.
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Fail");
                if (next != null) {
                    next.onFailure(httpResponse);
                }
                break;
            case 1:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Fail");
                if (next != null) {
                    next.onFailure(httpResponse);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Fail");
                if (next != null) {
                    next.onFailure(httpResponse);
                }
                break;
        }
    }

    @Override
    public void onStop(HttpResponse httpResponse) {
        switch(this.mode) {
            case 0:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Stop");
                if (next != null) {
                    next.onStop(httpResponse);
                }
                break;
            case 1:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Stop");
                if (next != null) {
                    next.onStop(httpResponse);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Stop");
                if (next != null) {
                    next.onStop(httpResponse);
                }
        }
    }

    @Override
    public void onSuccess(HttpResponse httpResponse) {
        switch(this.mode) {
            case 0:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Succ");
                if (next != null) {
                    next.onSuccess(httpResponse);
                }
                break;
            case 1:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Succ");
                if (next != null) {
                    next.onSuccess(httpResponse);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Succ");
                if (next != null) {
                    next.onSuccess(httpResponse);
                }
        }
    }

}
