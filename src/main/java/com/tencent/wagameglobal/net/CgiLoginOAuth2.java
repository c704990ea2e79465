/*
 * Trades an app id and an authorization code for an OAuth session id by posting JSON to the login
 * CGI through the shared request singleton. The request is enqueued, so every outcome arrives
 * later on a network thread. A transport error, a missing body, a nonzero errcode, malformed JSON
 * or an empty oauth_sid all end in the callback's onFailed, and only a non-empty oauth_sid reaches
 * onSuccess. The callback sits in a field, so a second login on the same object before the first
 * replies sends both replies to the newer callback.
 */
package com.tencent.wagameglobal.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CgiLoginOAuth2 {
    private static final String TAG = "wxMiniGame.CgiLoginOAuth2";
    private CgiLoginOAuth2Callback callback;

    public void login(String appId, String auth_code, CgiLoginOAuth2Callback cb) {
        // Stored before the request starts because the network callbacks below read this field,
        // not the parameter.
        callback = cb;

        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("code", auth_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String request_json = json.toString();
        Log.d(TAG, "requestJson =  " + json);
        Call call = WxCgiBasePostRequest.getInstance().callRequest(WxCgiBasePostRequest.host + "/cgi-bin/gamebizauthwap/loginoauth2", request_json);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFailed("onFailure msg =" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String responseMessage = "";
                    // The body can be read only once, so the text is kept in a local and passed on
                    // rather than read again.
                    responseMessage = response.body().string();
                    Log.i(TAG, "Http callback onResponse body =" + responseMessage);
                    handleServerResponse(responseMessage);
                } else {
                    onFailed("onResponse body is null");
                }
            }
        });
    }

    private void onFailed(String errMsg) {
        if (callback != null) {
            callback.onFailed(errMsg);
        }
    }

    private void handleServerResponse(String responseBody) {
        if (responseBody != null && responseBody.length() > 0) {
            JSONObject top = null;
            try {
                top = new JSONObject(responseBody);
                // A reply without errcode defaults to -1 and so counts as a failure; errcode 40001
                // with errmsg "x" yields " errCode = 40001 errMsg = x".
                int resp_errcode = top.optInt("errcode", -1);
                if (resp_errcode != 0) {
                    String error = String.format(" errCode = %d errMsg = %s",
                            resp_errcode,
                            top.optString("errmsg", ""));
                    onFailed(error);
                } else {
                    // The payload comes as a JSON-encoded string inside the top object, so it is
                    // parsed a second time; text that is not valid JSON lands in the catch below.
                    JSONObject data = new JSONObject(top.optString("data", ""));
                    String oauth_sid = data.optString("oauth_sid");
                    if (TextUtils.isEmpty(oauth_sid)) {
                        if (callback != null) {
                            callback.onFailed("oauth_sid is null or empty");
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(oauth_sid);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailed("handleResponse exception :" + e.getMessage());
            }
        } else {
            onFailed("onResponse body response is null ");
        }
    }

    /**
     * Both methods are called from the network thread that handled the reply, so implementations
     * must hop to the main thread before touching views.
     */
    public interface CgiLoginOAuth2Callback {
        void onSuccess(String oauth2sid);

        void onFailed(String errMsg);
    }
}
