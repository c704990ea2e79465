/*
 * Pay channel that shows the pay page in CTIWebActivity. init posts 3019 at once, so the base
 * class moves straight to prePay and pay. pay builds the page URL from the pay domain, adds the
 * offer, openid, bill number, product and channel as query parameters, and starts the activity
 * with the order key and channel. Failures found before the page opens end the order through
 * finish.
 */
package com.bravirix.oversea.business.h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravirix.comm.CTILog;
import com.bravirix.oversea.business.pay.CTIPayBaseChannel;
import com.bravirix.oversea.business.pay.CTIResponse;
import com.bravirix.oversea.comm.GlobalData;
import com.bravirix.oversea.newnetwork.http.HttpRequest;

import org.json.JSONObject;

/**
 * The H5 pay page channel: opens CTIWebActivity on the pay page of the pay domain; the page's
 * result comes back through WebService.
 */
public final class CTIWebPay extends CTIPayBaseChannel {
    public static final String PAGE_PATH = "/h5/pay";

    @Override
    public void init() {
        // No setup is needed for this channel, so readiness is signalled immediately.
        UIHandler.sendEmptyMessage(3019);
    }

    @Override
    public void pay(Activity activity, JSONObject obj) {
        super.pay(activity, obj);
        GlobalData gd = GlobalData.singleton();
        String base = new HttpRequest().getBaseUrl();
        // With no activity or an empty pay domain, the order ends at once with PAY_ERROR and no
        // page is opened.
        if (activity == null || base.isEmpty()) {
            CTILog.e("CTIWebPay", "no activity or pay domain");
            finish(new CTIResponse(CTIResponse.PAY_ERROR, "", "pay page unavailable"));
            return;
        }
        // appendQueryParameter encodes each value, so a product id containing spaces or '&' stays
        // one parameter.
        String url = Uri.parse(base + PAGE_PATH).buildUpon()
                .appendQueryParameter("offer_id", gd.offerID)
                .appendQueryParameter("openid", gd.openID)
                .appendQueryParameter("bill_no", mModel.getBillNo())
                .appendQueryParameter("product_id", mModel.getRequest().getProductID())
                .appendQueryParameter("pay_channel", mModel.getRequest().getPayChannel())
                .build().toString();
        Intent intent = new Intent(activity, CTIWebActivity.class);
        intent.putExtra(CTIWebActivity.EXTRA_URL, url);
        // CTIWebActivity hands this key back with its result, which is how the result finds this
        // order.
        intent.putExtra(CTIWebActivity.EXTRA_ORDER_KEY, mModel.orderKey);
        intent.putExtra(CTIWebActivity.EXTRA_PAY_CHANNEL, mModel.getRequest().getPayChannel());
        activity.startActivity(intent);
    }
}
