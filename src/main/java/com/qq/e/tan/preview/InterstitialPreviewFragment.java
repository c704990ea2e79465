/*
 * Interstitial preview screen. After the shared detail views, it creates an interstitial for the
 * mediation id and, in test mode, registers the fragment as its loader's listener. It then wires
 * the load and show buttons. A load clears the timeline and adds a loading stage first.
 */
package com.qq.e.tan.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qq.e.tan.R;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.mediation.BaseMediationLoader;

public class InterstitialPreviewFragment extends AdPreviewFragment {

    public InterstitialAdView interstitialAd;
    public static final int ZERO_STATE = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_ad, container, false);
        initDetailViews(view, getString(R.string.ad_details));
        // With an empty mediationId no ad is created and neither button is wired. The show button
        // is made visible only on this path.
        if (!mediationId.isEmpty()) {
            interstitialAd = new InterstitialAdView(getActivity(), mediationId);
            BaseMediationLoader adLoader = interstitialAd.adCore;
            if (adLoader != null && MediationManager.testModeEnabled) {
                adLoader.listener = this;
            }
            Button btnLoad = view.findViewById(R.id.load_ad);
            btnLoad.setOnClickListener(this::onLoadClick);
            Button btnShow = view.findViewById(R.id.show_ad);
            // Show uses the activity the fragment is attached to at click time.
            btnShow.setOnClickListener(v -> interstitialAd.showAd(getActivity()));
            btnShow.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Resets the timeline and selection before loading. interstitialAd is non-null because the
     * button is wired only after it was created.
     */
    public final void onLoadClick(View view) {
        if (stageAdapter != null) {
            stageAdapter.entries.clear();
            stageAdapter.selectedPosition = -1;
            stageAdapter.notifyDataSetChanged();
        }
        addLoadingStage();
        interstitialAd.loadAd();
    }
}
