package com.adsurge.adn.ads.rewarded;

/** Stand-in for the AdSurge SDK (serafino): see stubs.ads.StubAds. */
public final class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
