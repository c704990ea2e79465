package com.bravirix.oversea.business.pay;

import com.bravirix.oversea.business.CTIBaseRestore;
import com.bravirix.oversea.business.ProductInfoFetcher;
import com.bravirix.oversea.business.h5.CTIWebPay;
import com.bravirix.oversea.business.payhub.minigame.CTIPay;
import com.bravirix.oversea.business.payhub.minigame.CTIProductInfo;
import com.bravirix.oversea.business.payhub.minigame.CTIRestore;

/**
 * Makes the classes of a pay channel: the mini-game partner channel for "os_minigame", the H5 pay
 * page for every other channel. The product info answer has one form for all channels.
 */
public final class ChannelHelper {
    public static final String CHANNEL_MINIGAME = "os_minigame";

    public ChannelHelper() {
    }

    public CTIPayBaseChannel createPayChannel(String channel) {
        return CHANNEL_MINIGAME.equals(channel) ? new CTIPay() : new CTIWebPay();
    }

    public ProductInfoFetcher createProductInfo(String channel) {
        return new CTIProductInfo();
    }

    /** Null for a channel with nothing to restore. */
    public CTIBaseRestore createRestoreChannel(String channel) {
        return CHANNEL_MINIGAME.equals(channel) ? new CTIRestore() : null;
    }
}
