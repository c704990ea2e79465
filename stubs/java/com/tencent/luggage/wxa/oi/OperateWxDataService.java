package com.tencent.luggage.wxa.oi;

import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;

/**
 * Stand-in for the game runtime SDK's data-operation CGI service (js-operatewxdata): sends a protobuf request to the
 * runtime's server and parses the answer into respClazz. The answer comes back through a {@link Call}.
 */
public interface OperateWxDataService {

    /** Told the parsed answer (null if the server sent none). */
    interface OnResponse<T> {
        void onResponse(T response);
    }

    /** Told why the call stopped (an exception or a message). */
    interface OnInterrupt {
        void onInterrupt(Object reason);
    }

    /** One call: then and onInterrupt attach the handlers, each reached at most once. */
    interface Call<T> {
        Call<T> then(OnResponse<T> onResponse);

        Call<T> onInterrupt(OnInterrupt onInterrupt);
    }

    <T extends BaseProtoBuf> Call<T> request(String path, String appId, BaseProtoBuf request, Class<T> respClazz);

    <T extends BaseProtoBuf> Call<T> sendRequest(String path, String sessionId, BaseProtoBuf request, Class<T> respClazz);
}
