package com.tradplus.ads.base.bean;

/** Stand-in for the TradPlus SDK: see stubs.ads.StubAds. */
public final class TPAdInfo {
    public String adSourceName;
    public String adSourceId;
    public String ecpmPrecision;
    public String ecpm;
    public boolean isBiddingNetwork;
    public long loadTime;
    public ConfigBean configBean;

    public static final class ConfigBean {
        private final String unitId;

        public ConfigBean(String unitId) {
            this.unitId = unitId;
        }

        public String getUnitId() {
            return unitId;
        }
    }

    @Override
    public String toString() {
        return "TPAdInfo{adSourceName=" + adSourceName + ", adSourceId=" + adSourceId + ", ecpm=" + ecpm + "}";
    }
}
