package com.tencent.weui.base.preference;

import android.preference.Preference;

/**
 * Stand-in for the game runtime UI's preference screen: the preferences a settings list shows.
 */
public interface IPreferenceScreen {
    void addPreference(Preference preference);

    Preference findPreference(String key);

    void notifyDataSetChanged();
}
