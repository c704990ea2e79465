package com.tencent.luggage.setting.ui;

import android.app.Activity;
import android.preference.Preference;

import com.tencent.weui.base.preference.IPreferenceScreen;

/**
 * Stand-in for the game runtime's settings screen: the host of a settings dialog, told when a preference is
 * tapped.
 */
public class WxaSettingActivity extends Activity {

    public boolean onPreferenceTreeClick(IPreferenceScreen screen, Preference preference) {
        return false;
    }
}
