package com.tencent.weui.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game runtime UI's preference list adapter: one row per preference (its title, and a checkbox for
 * checkbox preferences, whose value is read from the given preferences). Ticking a checkbox tells the change
 * listener.
 */
public class PreferenceAdapter extends BaseAdapter implements IPreferenceScreen {

    private final Context context;
    private final SharedPreferences preferences;
    private final List<Preference> items = new ArrayList<>();
    private Preference.OnPreferenceChangeListener changeListener;

    public PreferenceAdapter(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void addPreference(Preference preference) {
        if (preference instanceof CheckBoxPreference && preference.getKey() != null) {
            ((CheckBoxPreference) preference).setChecked(
                    preferences.getBoolean(preference.getKey(), ((CheckBoxPreference) preference).isChecked()));
        }
        items.add(preference);
        notifyDataSetChanged();
    }

    @Override
    public Preference findPreference(String key) {
        for (Preference p : items) {
            if (key != null && key.equals(p.getKey())) {
                return p;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Preference preference = items.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(preference.getTitle());
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference box = (CheckBoxPreference) preference;
            CheckBox check = new CheckBox(context);
            check.setChecked(box.isChecked());
            check.setOnClickListener(v -> {
                box.setChecked(check.isChecked());
                if (changeListener != null) {
                    changeListener.onPreferenceChange(box, check.isChecked());
                }
            });
            row.addView(check);
        }
        return row;
    }
}
