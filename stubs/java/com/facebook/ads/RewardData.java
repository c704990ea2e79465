package com.facebook.ads;

/** Stand-in for the Meta Audience Network SDK: see stubs.ads.StubAds. */
public final class RewardData {
    private final String userId;
    private final String currency;
    private final int amount;

    public RewardData(String userId, String currency, int amount) {
        this.userId = userId;
        this.currency = currency;
        this.amount = amount;
    }
}
