package com.bravirix.oversea.newapi;

import android.content.Context;

import com.bravirix.oversea.api.CTIPayAPI;

/**
 * The SDK's internal entry: the context init was given (see CTIPayAPI).
 */
public final class CTIPayNewAPI {
    private static final CTIPayNewAPI INSTANCE = new CTIPayNewAPI();

    public static CTIPayNewAPI singleton() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return CTIPayAPI.singleton().getApplicationContext();
    }
}
