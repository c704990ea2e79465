/*
 * The load stages of a preview in the order declared. Each carries the string resource for its
 * label and the colour resource for its row.
 */
package com.qq.e.tan.stage;

import com.qq.e.tan.R;

/**
 * Stages of a preview load with their label and colour.
 */
public enum StageType {
    LOADING(R.string.stage_loading, R.color.stage_loading),
    AD_LOADED(R.string.stage_ad_loaded, R.color.stage_success),
    AD_DISPLAYED(R.string.stage_ad_displayed, R.color.stage_ad_info),
    AD_CLICKED(R.string.stage_ad_clicked, R.color.stage_action),
    AD_CLOSED(R.string.stage_ad_closed, R.color.stage_closed);

    public final int labelResId;
    public final int colorResId;

    StageType(int labelResId, int colorResId) {
        this.labelResId = labelResId;
        this.colorResId = colorResId;
    }
}
