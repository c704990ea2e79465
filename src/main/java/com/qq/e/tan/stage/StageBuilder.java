/*
 * Mutable builder whose public fields are set directly. build then turns it into a StageEntry,
 * refusing a null stage name or a color id of zero.
 */
package com.qq.e.tan.stage;

import com.qq.e.tan.api.TanAd;
import com.qq.e.tan.util.AdError;

import java.util.HashMap;

public final class StageBuilder {
	public String stageName;
	public long timestamp;
	public int colorResId;
	public boolean finished = false;
	public final HashMap extras = new HashMap();
	public TanAd ad;
	public AdError error;

	public final StageEntry build() {
		if (stageName == null) {
			throw new IllegalStateException("stageName must not be null");
		}
		// Zero is the int field's unset default, so this catches a color that was never assigned.
		if (colorResId == 0) {
			throw new IllegalStateException("colorResId must not be 0");
		}
		return new StageEntry(this);
	}
}
