package com.tencent.luggage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.luggage.wxa.db.AlertParams;

/**
 * Stand-in for the game runtime's stand-alone alert screen: shows a title and a message with an OK button, then
 * closes.
 */
public class WxaAlertActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";

    public static void show(Context context, AlertParams params) {
        Intent intent = new Intent(context, WxaAlertActivity.class);
        if (params instanceof AlertParams.TitleMessage) {
            intent.putExtra(EXTRA_TITLE, ((AlertParams.TitleMessage) params).title);
            intent.putExtra(EXTRA_MESSAGE, ((AlertParams.TitleMessage) params).message);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
                .setPositiveButton(android.R.string.ok, (d, w) -> finish())
                .setOnCancelListener(d -> finish())
                .show();
    }
}
