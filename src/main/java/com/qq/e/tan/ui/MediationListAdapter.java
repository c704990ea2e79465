/*
 * ListView adapter over a list of mediation configs, one card row per config. Rows recycle
 * convertView. The title shows the mediation id, and the subtitle shows the ad scene and the
 * network count of each layer.
 */
package com.qq.e.tan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.tan.R;
import com.qq.e.tan.mediation2.MediationConfig;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Mediation rows of the debugger: the mediation id, its ad scene and how many networks each layer
 * holds.
 */
public final class MediationListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<MediationConfig> mediations;

    public MediationListAdapter(Context context, ArrayList<MediationConfig> mediations) {
        this.context = context;
        // Holds the caller's list itself. After it changes, notifyDataSetChanged is needed for the
        // view to refresh.
        this.mediations = mediations;
    }

    @Override
    public int getCount() {
        return mediations.size();
    }

    @Override
    public Object getItem(int position) {
        return mediations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a config when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the old row when the ListView offers one. This works because there is only one
        // row layout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_card_with_nav, parent, false);
        // For adScene "reward", counts 3, 2, 0 and semi-auto, the subtitle reads "reward ·
        // waterfall 3 · C2S 2 · S2S 0 · semi-auto". Locale.US keeps the digits ASCII.
        MediationConfig config = mediations.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(config.mediationId);
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(String.format(Locale.US,
                "%s · waterfall %d · C2S %d · S2S %d%s", config.adScene, config.waterfallCount, config.biddingCount,
                config.s2sBiddingCount, config.supportSemiAuto ? " · semi-auto" : ""));
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.ic_ad_info);
        return view;
    }
}
