/*
 * Wraps a GetProductCallback so that each HTTP outcome is first reported to a NetworkManager2
 * through reportCgiDuration, tagged "Fail", "Stop" or "Succ", and then handed unchanged to the
 * matching method of that callback. In each of the three methods, branches 0, 1 and default of the
 * mode switch do the same work, so the mode value never changes behaviour. A null callback leaves
 * only the reporting.
 */
package com.bravirix.oversea.newnetwork.http;

import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.oversea.newapi.response.GetProductCallback;

public final class ProductCallbackWrapper implements HttpCallback {
    /**
     * Optional; when null, outcomes are reported and then dropped.
     */
    public final GetProductCallback callback;
    /**
     * Stored at construction and read only to pick a switch branch.
     */
    public final int mode;
    /**
     * Passed to the static reportCgiDuration; this class never checks it for null or calls it
     * itself.
     */
    public final NetworkManager2 reporter;

    public ProductCallbackWrapper(NetworkManager2 reporter, GetProductCallback callback, int mode) {
        this.mode = mode;
        this.reporter = reporter;
        this.callback = callback;
    }

    @Override
    public void onFailure(HttpResponse httpResponse) {
        switch(this.mode) {
            case 0:
                // Reporting comes before the callback, so the duration is recorded even if the
                // callback throws.
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Fail");
                if (callback != null) {
                    callback.onFailure(httpResponse);
                }
                break;
            case 1:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Fail");
                if (callback != null) {
                    callback.onFailure(httpResponse);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Fail");
                if (callback != null) {
                    callback.onFailure(httpResponse);
                }
                break;
        }
    }

    @Override
    public void onStop(HttpResponse httpResponse) {
        switch(this.mode) {
            case 0:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Stop");
                if (callback != null) {
                    callback.onStop(httpResponse);
                }
                break;
            case 1:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Stop");
                if (callback != null) {
                    callback.onStop(httpResponse);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Stop");
                if (callback != null) {
                    callback.onStop(httpResponse);
                }
        }
    }

    @Override
    public void onSuccess(HttpResponse httpResponse) {
        switch(this.mode) {
            case 0:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Succ");
                if (callback != null) {
                    callback.onSuccess(httpResponse);
                }
                break;
            case 1:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Succ");
                if (callback != null) {
                    callback.onSuccess(httpResponse);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Succ");
                if (callback != null) {
                    callback.onSuccess(httpResponse);
                }
        }
    }

}
