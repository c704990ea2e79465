package com.bravirix.http.circinushttp;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * A request's answer: for a 200 answer resultCode and retCode are the JSON "ret" and resultMsg its
 * "msg" (-1 and the body when the body is not JSON or has no "ret"); otherwise resultCode is the HTTP
 * status (-1 with no status) and resultMsg the error. body is the raw answer.
 */
public class HttpResponse {
    public HttpRequest request;
    public int resultCode = -1;
    public String resultMsg = "";
    public int retCode = -1;
    public String body = "";
}
