package com.tencent.weui.base.preference;

import android.content.Context;

/**
 * Stand-in for the game runtime UI's checkbox preference.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context) {
        super(context);
    }
}
