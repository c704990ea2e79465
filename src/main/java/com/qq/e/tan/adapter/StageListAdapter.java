/*
 * Shows the ad preview's stage timeline as numbered rows with name, time of day and a coloured
 * indicator. Tapping a row toggles selectedPosition, which expands that row's details and
 * collapses any other. The tap then redraws the list and reports the position to
 * onItemClickListener. Callers fill entries directly and call notifyDataSetChanged.
 */
package com.qq.e.tan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qq.e.tan.R;
import com.qq.e.tan.stage.StageEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Timeline rows of the ad preview. Tapping a row selects it, shows its details and tells
 * onItemClickListener.
 */
public final class StageListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * One formatter shared by all instances; SimpleDateFormat is not thread-safe, so it suits
     * calls on the UI thread, where getView runs.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    public final Context context;
    public final List<StageEntry> entries = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    public int selectedPosition = -1;

    public StageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_ad_stage, parent, false);
        // Row numbers are 1-based, e.g. position 0 shows "1". The time is the entry's millisecond
        // timestamp in local time, e.g. "14:03:07.250".
        StageEntry entry = entries.get(position);
        ((TextView) view.findViewById(R.id.tv_index)).setText(String.valueOf(position + 1));
        ((TextView) view.findViewById(R.id.tv_stage_name)).setText(entry.stageName);
        ((TextView) view.findViewById(R.id.tv_time)).setText(timeFormat.format(new Date(entry.timestamp)));
        view.findViewById(R.id.view_indicator).setBackgroundColor(context.getResources().getColor(entry.colorResId));
        TextView details = view.findViewById(R.id.tv_value);
        String text = entry.details();
        details.setText(text);
        // Details show only for the selected row and only when there is text; otherwise the view
        // is removed from layout.
        details.setVisibility(position == selectedPosition && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind, so a recycled view reports its current position,
        // not the one it was built for.
        view.setOnClickListener(v -> {
            // Tapping the selected row again clears the selection to -1.
            selectedPosition = position == selectedPosition ? -1 : position;
            // Redraws all rows so the previously selected row collapses too.
            notifyDataSetChanged();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
        return view;
    }
}
