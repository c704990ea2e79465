/*
 * Adapts a list of SessionLogItem objects to session log rows, showing the session id in the time
 * field and the mediation id behind a string prefix. The caller sets selectedIndex and calls
 * notifyDataSetChanged to move the highlight, since getView recolours every row it binds.
 */
package com.qq.e.tan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qq.e.tan.R;

import java.util.List;

/**
 * Session rows of the debugger's session log screen; the row at selectedIndex is highlighted.
 */
public final class SessionLogAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Raw list: getView casts each element to SessionLogItem, so any other element type throws
     * ClassCastException.
     */
    public final List items;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    public int selectedIndex = -1;

    public SessionLogAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_session_log, parent, false);
        // A null mediation id is shown as an empty string after the prefix.
        SessionLogItem item = (SessionLogItem) items.get(position);
        ((TextView) view.findViewById(R.id.session_time)).setText(item.sessionId);
        ((TextView) view.findViewById(R.id.session_pos_id)).setText(
                context.getString(R.string.session_pos_id_prefix, item.mediationId == null ? "" : item.mediationId));
        // The colour is set on every bind, not only for the selected row, so a recycled
        // highlighted view is reset to normal.
        view.setBackgroundColor(context.getResources().getColor(
                position == selectedIndex ? R.color.session_item_selected : R.color.session_item_normal));
        return view;
    }
}
