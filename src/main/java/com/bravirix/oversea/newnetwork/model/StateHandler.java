package com.bravirix.oversea.newnetwork.model;

import com.bravirix.http.core.InterceptResult;
import com.bravirix.http.core.Interceptor;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * State 1 runs before sending and stops the chain for a request already stopped; state 0 runs
 * after sending and marks whether the request succeeded.
 */
public final class StateHandler implements Interceptor {
    public final int state;

    public StateHandler(int state) {
        this.state = state;
    }

    @Override
    public InterceptResult intercept(HttpRequest request, InterceptResult result) {
        if (result == null || request == null) {
            return result;
        }
        if (state == 1) {
            result.cancelled = request.stopped.get();
        } else if (result.response != null) {
            request.success = result.response.isSuccessful();
        }
        return result;
    }
}
