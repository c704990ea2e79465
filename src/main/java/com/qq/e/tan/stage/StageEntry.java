/*
 * An immutable row of the preview timeline, copied from a StageBuilder. details formats the ad,
 * the error and the extras as text lines for display.
 */
package com.qq.e.tan.stage;

import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the preview timeline, fixed when built.
 */
public final class StageEntry {
    public final String stageName;
    public final long timestamp;
    public final int colorResId;
    public final boolean finished;
    public final Map<String, Object> extras;
    public final TanAd ad;
    public final AdError error;

    public StageEntry(StageBuilder builder) {
        this.stageName = builder.stageName;
        this.timestamp = builder.timestamp;
        this.colorResId = builder.colorResId;
        this.finished = builder.finished;
        // The copy keeps later changes to the builder's map out of this entry.
        this.extras = new HashMap<String, Object>(builder.extras);
        this.ad = builder.ad;
        this.error = builder.error;
    }

    /**
     * The detail lines shown under a selected row: the ad, the error, then each extra.
     */
    public String details() {
        // HashMap gives no stable order, so extra lines can appear in any order.
        StringBuilder sb = new StringBuilder();
        if (ad != null) {
            sb.append("Network: ").append(ad.getNetworkName()).append('\n');
            sb.append("Revenue: ").append(ad.getRevenue()).append('\n');
        }
        if (error != null) {
            sb.append("Error: [").append(error.errorCode).append("] ").append(error.errorMsg).append('\n');
        }
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        // trim drops the final newline. An entry with no ad, error or extras yields "".
        return sb.toString().trim();
    }
}
