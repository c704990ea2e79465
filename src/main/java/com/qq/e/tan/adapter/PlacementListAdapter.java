/*
 * Feeds a ListView with mediation network configs. Rows with adnet_id -1 are section headers
 * titled by their bidding type's name and cannot be tapped. Every other row shows a network's
 * label, subtitle and icon. The two view types let the list recycle header and card views
 * separately, which getView relies on when it reuses convertView without checking its layout. The
 * icon comes from iconOf, keyed by the network AdNetwork.fromCode resolves from the config's id.
 */
package com.qq.e.tan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.tan.R;
import com.qq.e.tan.adn.AdNetwork;
import com.qq.e.tan.mediation2.NetworkConfig;

import java.util.ArrayList;

/**
 * Network rows of one mediation, under section headers. A header is a config with adnet_id -1;
 * its bidding type is the section title.
 */
public final class PlacementListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<NetworkConfig> configs;

    public PlacementListAdapter(Context context, ArrayList<NetworkConfig> configs) {
        this.context = context;
        // A null list becomes an empty one, so the other methods need no null checks. A given list
        // is kept by reference, so later changes to it show after notifyDataSetChanged.
        this.configs = configs != null ? configs : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return configs.size();
    }

    @Override
    public Object getItem(int position) {
        return configs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType returns: 0 for headers and 1 for networks.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return configs.get(position).adnetId == -1 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are neither clickable nor selectable.
        return configs.get(position).adnetId != -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NetworkConfig config = configs.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (config.adnetId == -1) {
            // A reused view here is a header, because the list only hands back views of the same
            // view type.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_header, parent, false);
            ((TextView) view.findViewById(R.id.tv_title)).setText(config.configType.name());
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_card_with_nav, parent, false);
        // The subtitle below shows the placement id, or the bidding type's value when the
        // placement id is null or empty.
        AdNetwork network = AdNetwork.fromCode(config.adnetId);
        ((TextView) view.findViewById(R.id.tv_title)).setText(network.label);
        ((TextView) view.findViewById(R.id.tv_subtitle)).setText(config.placementId == null || config.placementId.isEmpty()
                ? config.configType.value : config.placementId);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(iconOf(network));
        return view;
    }

    /**
     * Maps each listed network to its drawable; any network not listed gets the unknown icon.
     */
    public static int iconOf(AdNetwork network) {
        switch (network) {
            case META:
                return R.drawable.meta;
            case ADMOB:
                return R.drawable.admob;
            case APPLOVIN:
                return R.drawable.applovin;
            case PANGLE:
                return R.drawable.pag;
            case MINTERGRAL:
                return R.drawable.mtg;
            case INMOBI:
                return R.drawable.inmobi;
            case ADSURGE:
                return R.drawable.adsurge;
            case BIGO:
                return R.drawable.bigo;
            case LIFTOFF:
                return R.drawable.liftoff;
            case MAX:
                return R.drawable.max;
            case TRADPLUS:
                return R.drawable.tradplus;
            default:
                return R.drawable.unknown;
        }
    }
}
