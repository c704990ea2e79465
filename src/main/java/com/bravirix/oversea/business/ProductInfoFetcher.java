package com.bravirix.oversea.business;

import android.app.Activity;
import android.content.Context;

import com.bravirix.oversea.api.request.CTIGameRequest;
import com.bravirix.oversea.newapi.response.InfoCallback;

import java.util.HashMap;

/**
 * Fetches product info; the overloads differ in caller context and request form; json is the
 * server's product info answer.
 */
public interface ProductInfoFetcher {

  void getProductInfo(Activity activity, CTIGameRequest gameRequest, InfoCallback infoCallback);

  void getProductInfo(Context context, HashMap<String, String> params, InfoCallback back);

  void getProductInfo(Activity activity, HashMap<String, String> params, InfoCallback back);

  void getProductInfo(Context context, HashMap<String, String> params, String json, InfoCallback back);
}
