/*
 * Shows the mediation setup of one ad unit as a single flat list with one row per network config.
 * The rows are grouped into waterfall, client-side bidding, server-side bidding and an optional
 * semi-auto section. onCreate reads the unit id from the arguments. onCreateView looks up its
 * config, fills networkConfigs with a header row before each non-empty section, records how many
 * rows each section takes, and then setupList binds the list. Tapping a row turns its flat
 * position back into an index inside its own section, using those section sizes, and opens the ad
 * preview for it.
 */
package com.qq.e.tan.debugpanel;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.tan.R;
import com.qq.e.tan.adapter.PlacementListAdapter;
import com.qq.e.tan.adn.BiddingType;
import com.qq.e.tan.debugger.DebuggerActivity;
import com.qq.e.tan.mediation.ConfigManager;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.mediation2.NetworkConfig;
import com.qq.e.tan.common.JsonParams;
import com.qq.e.tan.common.Logger2;

import java.util.ArrayList;
import java.util.Locale;

public class PlacementListFragment extends Fragment {
    /**
     * Read from the "mediationId" argument; stays null when the fragment has no arguments.
     */
    public String adUnitId;
    /**
     * Flat row list shared by the adapter and the click handler, so a list position is an index
     * into this list.
     */
    public ArrayList<NetworkConfig> networkConfigs;
    // Row count of each section in the list, header row included
    public int waterfallSectionSize = 0;
    public int c2sSectionSize = 0;
    public int s2sSectionSize = 0;
    public TextView bannerSizeView;
    public TextView adUnitIdView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            adUnitId = args.getString("mediationId");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placement_list, container, false);

        bannerSizeView = view.findViewById(R.id.placement_ad_scene);
        adUnitIdView = view.findViewById(R.id.placement_mediation_id);

        if (getActivity() != null) {
            ConfigManager mediationConfigManager = ConfigManager.getInstance(getActivity());
            MediationConfig mediationConfig = mediationConfigManager.getMediationConfig(adUnitId);
            //创建数据结构，初始化
            networkConfigs = new ArrayList<>();
            // EMPTY is compared by identity as the marker for a unit with no config; the list then
            // stays empty, every section size stays 0 and the labels are left unset.
            if (mediationConfig == MediationConfig.EMPTY) {
                Logger2.log(1, "PlacementListFragment",
                    "Get currentLayerConfig null, check mediationId or MediationConfigManager.");
            } else {
                //瀑布流
                waterfallSectionSize = mediationConfig.waterfallCount;
                // A section with no configs gets no header and keeps size 0, so it does not shift
                // the positions of later sections.
                if (waterfallSectionSize > 0) {
                    networkConfigs.add(createHeaderItem(BiddingType.WATERFALL));
                    networkConfigs.addAll(mediationConfig.waterfallConfigs);
                    // Counts the header row too: with 3 waterfall configs the section takes rows 0
                    // to 3 and its size becomes 4.
                    waterfallSectionSize++;
                }
                //C2S
                c2sSectionSize = mediationConfig.biddingCount;
                if (c2sSectionSize > 0) {
                    networkConfigs.add(createHeaderItem(BiddingType.C2S));
                    networkConfigs.addAll(mediationConfig.biddingConfigs);
                    c2sSectionSize++;
                }
                //S2S
                s2sSectionSize = mediationConfig.s2sBiddingCount;
                if (s2sSectionSize > 0) {
                    networkConfigs.add(createHeaderItem(BiddingType.S2S));
                    networkConfigs.addAll(mediationConfig.s2sBiddingConfigs);
                    s2sSectionSize++;
                }
                // The semi-auto section is one header plus one synthetic row built from the unit's
                // own id, scene and custom params; its adnet_id is not -1, so the click handler
                // does not skip it.
                if (mediationConfig.supportSemiAuto) {
                    networkConfigs.add(createHeaderItem(BiddingType.SEMI_AUTO));
                    JsonParams params = new JsonParams();
                    params.put(201, "adnet_id");
                    networkConfigs.add(new NetworkConfig(params.json, adUnitId, false, 0, BiddingType.SEMI_AUTO, mediationConfig.adScene, mediationConfig.customParams));
                }
                String adScene = mediationConfig.adScene;
                // Banners show their configured size, so 320 by 50 gives "ADVIEW(320*50)"; other
                // scenes show the scene name itself.
                if ("BANNER".equals(adScene)) {
                    int width = mediationConfig.bannerWidth;
                    int height = mediationConfig.bannerHeight;
                    bannerSizeView.setText(String.format(Locale.getDefault(), "ADVIEW(%d*%d)", width, height));
                } else {
                    bannerSizeView.setText(adScene);
                }
                adUnitIdView.setText(adUnitId);
            }
        }
        setupList(view);
        return view;
    }

    public final void setupList(View view) {
        ListView listView = view.findViewById(R.id.placement_recycler_view);
        ListAdapter adapter = new PlacementListAdapter(getActivity(), networkConfigs);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onPlacementClick);
    }

    /**
     * Header rows carry adnet_id -1 and are ignored; for an item row, the section index is the
     * position minus the rows of all earlier sections minus its own header.
     */
    public final void onPlacementClick(AdapterView<?> parent, View view, int position, long id) {
        NetworkConfig item = networkConfigs.get(position);
        if (item.adnetId == -1)
            return;
        String configType = networkConfigs.get(position).configType.value;
        // Index of the item inside its own section
        int index = -1;
        if ("S2S".equals(configType)) {
            // With 4 waterfall rows and 3 C2S rows, the S2S header sits at 7, so position 8 gives
            // 8 - 4 - 3 - 1 = 0.
            index = position - waterfallSectionSize - c2sSectionSize - 1;
        } else if ("C2S".equals(configType)) {
            index = position - waterfallSectionSize - 1;
        } else if ("WATERFALL".equals(configType)) {
            index = position - 1;
        } else if ("UNIFIEDPRICING".equals(configType)) {
            // A type matching none of these four names is passed on with index -1.
            index = position - waterfallSectionSize - c2sSectionSize - s2sSectionSize - 1;
        }
        DebuggerActivity.navigateToAdPreview(getActivity(), item.mediationId, item.adScene, configType, index);
    }

    /**
     * Header rows are plain NetworkConfig objects with adnet_id -1 and empty ids, tagged only with
     * the section type.
     */
    public static NetworkConfig createHeaderItem(BiddingType type) {
        JsonParams params = new JsonParams();
        params.put(-1, "adnet_id");
        return new NetworkConfig(params.json, "", false, 0, type, "", null);
    }
}
