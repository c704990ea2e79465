/*
 * Shows every mediation config from the mediation ConfigManager in a ListView and opens a
 * placement list for the tapped entry. onCreateView inflates the layout and calls setupAdapter,
 * which binds a MediationListAdapter to the mediations list. onResume then refills that same list
 * in place and notifies the adapter, so setupAdapter must run before onResume. A tap passes the
 * chosen mediationId to PlacementListFragment through its arguments and pushes that fragment onto
 * the back stack.
 */
package com.qq.e.tan.debugpanel;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.tan.R;
import com.qq.e.tan.common.Logger2;
import com.qq.e.tan.debugger.DebuggerActivity;
import com.qq.e.tan.mediation.ConfigManager;
import com.qq.e.tan.mediation2.MediationConfig;
import com.qq.e.tan.ui.MediationListAdapter;

import java.util.ArrayList;

public class MediationListFragment extends Fragment {

    public ListView mediationListView;
    /**
     * Final and handed to the adapter once; onResume mutates it in place instead of replacing it.
     */
    public final ArrayList<MediationConfig> mediations = new ArrayList<>();
    public MediationListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_mediation_list, container, false);
        TextView titleView = view.findViewById(R.id.header_title);
        if (titleView != null) {
            titleView.setText(R.string.mediation_list);
        }
        mediationListView = view.findViewById(R.id.mediation_recycler_view);

        setupAdapter();

        return view;
    }

    public final void setupAdapter() {
        adapter = new MediationListAdapter(getActivity(), mediations);
        mediationListView.setAdapter(adapter);

        // Set click listener
        mediationListView.setOnItemClickListener(this::onMediationClicked);
    }

    @Override
    public final void onResume() {
        super.onResume();

        final ConfigManager realtimeConfig = ConfigManager.getInstance(getActivity());
        ArrayList<MediationConfig> mediationsList = realtimeConfig.configs.mediationConfigs;

        // Update adapter data
        mediations.clear();
        // The list is reloaded on every resume, so coming back from a placement screen shows the
        // current configs.
        mediations.addAll(mediationsList);
        adapter.notifyDataSetChanged();

        Logger2.log(1, "MediationListFragment", "Data refreshed, count: " + mediations.size());
    }

    public final void onMediationClicked(AdapterView<?> parent, View view, int position, long id) {
        Logger2.log(1, "MediationListFragment", "Item clicked at position: " + position);
        
        // Positions outside the list are only logged and do not navigate.
        if (position >= 0 && position < mediations.size()) {
            String mediationId = mediations.get(position).mediationId;
            
            Logger2.log(1, "MediationListFragment", "Navigating to PlacementList with mediationId: " + mediationId);
            
            // Create and navigate to PlacementListFragment
            PlacementListFragment targetFragment = new PlacementListFragment();
            Bundle bundle = new Bundle();
            // Stored under "mediationId"; the receiving fragment has to read the same key.
            bundle.putString("mediationId", mediationId);
            targetFragment.setArguments(bundle);
            
            if (getActivity() != null) {
                getFragmentManager().beginTransaction()
                        .replace(DebuggerActivity.CONTAINER_ID, targetFragment)
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            Logger2.log("MediationListFragment", "Invalid position: " + position, null, 1);
        }
    }
}
