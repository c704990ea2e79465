package com.bravirix.oversea.newnetwork.model;

import com.bravirix.http.circinushttp.HttpResponse;

/**
 * An answer carrying the answer JSON as text.
 */
public class NetResultModel extends HttpResponse {
    public String resultJson = "";
}
