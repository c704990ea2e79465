/*
 * Banner preview screen. After building the shared detail views, it hides the show button and
 * creates a BannerAdView for the mediation id. That view is added directly into the ad container,
 * sized from the shared mediation config. A load click clears the timeline, adds a loading stage
 * and loads the banner.
 */
package com.qq.e.tan.preview;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qq.e.tan.R;
import com.qq.e.tan.config.MediationManager;
import com.qq.e.tan.mediation.BaseMediationLoader;
import com.qq.e.tan.mediation2.MediationConfig;

public class BannerPreviewFragment extends AdPreviewFragment {

    public BannerAdView adView;
    public static final int ZERO_STATE = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_ad, container, false);
        initDetailViews(view, getString(R.string.ad_details));
        Button showAd = view.findViewById(R.id.show_ad);
        showAd.setVisibility(View.GONE);
        // An empty mediationId creates no ad view and leaves the load button unwired. An earlier
        // banner is destroyed and detached from its parent before being replaced, so it cannot
        // stay attached when the view is recreated.
        if (!mediationId.isEmpty()) {
            if (adView != null) {
                adView.destroy();
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                }
            }
            adView = new BannerAdView(view.getContext(), mediationId);
            BaseMediationLoader adLoader = adView.getMediator();
            // The fragment becomes the loader's listener only when test mode is on.
            if (adLoader != null && MediationManager.testModeEnabled) {
                adLoader.listener = this;
            }
            Button btnLoad = view.findViewById(R.id.load_ad);
            btnLoad.setOnClickListener(this::onLoadClick);
        }
        FrameLayout adContainer = view.findViewById(R.id.ad_container);
        adContainer.setVisibility(View.VISIBLE);
        MediationConfig config = MediationManager.getInstance().mediationConfig;
        // The banner size is stored in dp and converted to pixels, then rounded. For example, a
        // width of 320 on a screen of density 2.0 gives 640 px.
        int bannerWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.bannerWidth, view.getContext().getResources().getDisplayMetrics()));
        int bannerHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.bannerHeight, view.getContext().getResources().getDisplayMetrics()));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (adView != null) {
            adContainer.addView(adView, layoutParams);
        }
        return view;
    }

    /**
     * Clearing the entries and resetting selectedPosition to -1 empties the timeline before the
     * new loading stage. adView is non-null here because the button is wired only when it was
     * created.
     */
    public final void onLoadClick(View view) {
        if (stageAdapter != null) {
            stageAdapter.entries.clear();
            stageAdapter.selectedPosition = -1;
            stageAdapter.notifyDataSetChanged();
        }
        addLoadingStage();
        adView.loadAd();
    }
}
