package com.bravirix.oversea.newnetwork.model;

import com.bravirix.oversea.newnetwork.http.HttpRequest;

/**
 * A request that writes no cgi end report.
 */
public class UntrackedRequest extends HttpRequest {
}
