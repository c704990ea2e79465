package com.tencent.luggage.wxa.cgi;

import com.tencent.luggage.wxa.oi.OperateWxDataServiceImpl;
import com.tencent.luggage.wxa.protobuf.BaseProtoBuf;

/**
 * Stand-in for the game runtime SDK's data-operation CGI service under this package, with success/failure handlers:
 * hands on to com.tencent.luggage.wxa.oi.OperateWxDataServiceImpl.
 */
public class OperateWxDataService {

    public interface OnSuccess<T> {
        void onSuccess(T response);
    }

    public interface OnFailure {
        void onFailure(Throwable error);
    }

    public static final class Call<T> {
        private final com.tencent.luggage.wxa.oi.OperateWxDataService.Call<T> call;

        Call(com.tencent.luggage.wxa.oi.OperateWxDataService.Call<T> call) {
            this.call = call;
        }

        public Call<T> onSuccess(OnSuccess<T> handler) {
            call.then(handler::onSuccess);
            return this;
        }

        public Call<T> onFailure(OnFailure handler) {
            call.onInterrupt(reason -> handler.onFailure(
                    reason instanceof Throwable ? (Throwable) reason : new Exception(String.valueOf(reason))));
            return this;
        }
    }

    public <T extends BaseProtoBuf> Call<T> request(String path, String appId, BaseProtoBuf request, Class<T> respClazz) {
        return new Call<>(new OperateWxDataServiceImpl().request(path, appId, request, respClazz));
    }
}
