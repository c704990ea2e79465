/*
 * Turns HTTP outcomes into ICTINetCallBack calls after reporting each one to a NetworkManager2
 * through reportCgiDuration. Mode 0 reports with the tags "Fail", "Stop" and "Succ", always uses
 * the stored name and accepts a NetResponseModel as success. Any other mode uses "netFail",
 * "netStop" and "netSucc", takes the name from response.request.name on failure and stop, and
 * accepts a NetResultModel. A success with resultCode 0 and the matching model becomes a JSON
 * envelope passed to BravirixNetFinish; anything else goes to BravirixNetError.
 */
package com.bravirix.oversea.newnetwork.http;

import com.bravirix.http.circinushttp.HttpCallback;
import com.bravirix.http.circinushttp.HttpResponse;
import com.bravirix.oversea.api.ICTINetCallBack;
import com.bravirix.oversea.newnetwork.model.NetResponseModel;
import com.bravirix.oversea.newnetwork.model.NetResultModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetCallbackWrapper implements HttpCallback {
    public final ICTINetCallBack callback;
    public final int mode;
    /**
     * Used for every callback in mode 0, but only on the success path in other modes.
     */
    public final String name;
    /**
     * Passed to the static reportCgiDuration; this class never calls it directly.
     */
    public final NetworkManager2 reporter;

    public NetCallbackWrapper(NetworkManager2 reporter, ICTINetCallBack callback, String name, int mode) {
        this.mode = mode;
        this.reporter = reporter;
        this.callback = callback;
        this.name = name;
    }

    @Override
    public void onFailure(HttpResponse response) {
        switch(this.mode) {
            case 0:
                NetworkManager2.reportCgiDuration(reporter, response, "Fail");
                if (callback != null) {
                    callback.BravirixNetError(name, response.resultCode, response.resultMsg);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, response, "netFail");
                if (callback != null) {
                    // Reads the name through response.request, so in these modes the response must
                    // carry a request.
                    callback.BravirixNetError(response.request.name, response.resultCode, response.resultMsg);
                }
        }
    }

    @Override
    public void onStop(HttpResponse httpResponse) {
        switch(this.mode) {
            case 0:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "Stop");
                if (callback != null) {
                    callback.BravirixNetStop(name);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, httpResponse, "netStop");
                if (callback != null) {
                    callback.BravirixNetStop(httpResponse.request.name);
                }
        }
    }

    @Override
    public void onSuccess(HttpResponse response) {
        JSONObject jsonObject;
        switch(mode) {
            case 0:
                NetworkManager2.reportCgiDuration(reporter, response, "Succ");
                // Both checks must pass: a NetResultModel with resultCode 0 arriving in mode 0
                // goes to BravirixNetError with code 0 and its resultMsg.
                if (response.resultCode == 0 && response instanceof NetResponseModel) {
                    jsonObject = new JSONObject();

                    // Builds {"ret":0,"err_code":"0","msg":{...}}. If resultJson does not parse,
                    // msg is left out but BravirixNetFinish still runs.
                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("err_code", "0");
                        jsonObject.put("msg", new JSONObject(((NetResponseModel)response).resultJson));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }

                    if (callback != null) {
                        callback.BravirixNetFinish(name, jsonObject.toString());
                    }
                } else if (callback != null) {
                    callback.BravirixNetError(name, response.resultCode, response.resultMsg);
                }
                break;
            default:
                NetworkManager2.reportCgiDuration(reporter, response, "netSucc");
                if (response.resultCode == 0 && response instanceof NetResultModel) {
                    jsonObject = new JSONObject();

                    try {
                        jsonObject.put("ret", 0);
                        jsonObject.put("err_code", "0");
                        jsonObject.put("msg", new JSONObject(((NetResultModel)response).resultJson));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        if (callback != null) {
                            callback.BravirixNetError(name, -1, jsonException.getMessage());
                        }
                        return;
                    }

                    if (callback != null) {
                        callback.BravirixNetFinish(name, jsonObject.toString());
                    }
                } else if (callback != null) {
                    callback.BravirixNetError(name, response.resultCode, response.resultMsg);
                }
        }
    }

}
