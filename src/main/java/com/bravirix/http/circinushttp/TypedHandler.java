/*
 * An interceptor step whose behaviour is fixed by type at construction. Types other than 0 and 1
 * do nothing, and every type returns result unchanged. Both branches only fill values the request
 * has left unset.
 */
package com.bravirix.http.circinushttp;

import android.text.TextUtils;

import com.bravirix.http.core.InterceptResult;
import com.bravirix.http.core.Interceptor;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.comm.ReportEncoder;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * Before sending: type 1 sets the timeouts for the current network type (a request's own values
 * stay), type 0 gives a POST its form content type.
 */
public final class TypedHandler implements Interceptor {
    public final RequestSender sender;
    public final int type;

    public TypedHandler(RequestSender sender, int type) {
        this.sender = sender;
        this.type = type;
    }

    @Override
    public InterceptResult intercept(HttpRequest request, InterceptResult result) {
        if (request == null) {
            return result;
        }
        if (type == 1) {
            int timeout = GlobalData.singleton().NetTimeout().getTimeout(ReportEncoder.networkType(sender.context));
            // Zero or below counts as unset. Example: a lookup of 15000 with connectTimeout 0 and
            // readTimeout 30000 changes only connectTimeout, to 15000. A lookup of 0 or less
            // leaves both alone.
            if (timeout > 0 && request.connectTimeout <= 0) {
                request.connectTimeout = timeout;
            }
            if (timeout > 0 && request.readTimeout <= 0) {
                request.readTimeout = timeout;
            }
        } else if (type == 0 && request.useRawBody() && TextUtils.isEmpty(request.headers.get("Content-Type"))) {
            // Added only for a raw-body request with no Content-Type, so an explicit header of any
            // type is kept.
            request.headers.put("Content-Type", "application/x-www-form-urlencoded");
        }
        return result;
    }
}
