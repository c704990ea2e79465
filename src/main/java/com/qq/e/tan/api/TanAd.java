/*
 * Ad description passed to listeners: subclasses answer unit id, size, format, network name and
 * revenue, and toString joins those getters into one line. NoAd fills in only format and unit id
 * and returns fixed values for the rest.
 */
package com.qq.e.tan.api;

public abstract class TanAd {
    /**
     * 获取广告位ID
     *
     * @return 广告位ID
     */
    public abstract String getAdUnitId();
    /**
     * 获取广告尺寸
     *
     * @return 广告尺寸
     */
    public abstract AdSize getSize();
    /**
     * 获取广告格式
     *
     * @return 广告格式
     */
    public abstract TanAdFormat getFormat();
    /**
     * 获取广告网络名称(渠道)
     *
     * @return 广告网络名称
     */
    public abstract String getNetworkName();


    public abstract double getRevenue();

    @Override
    public String toString() {
        // Calls all five abstract getters, so each subclass getter must work whenever the ad is
        // printed.
        return "TanAd{" +
                "format=" + getFormat() +
                ", size=" + getSize() +
                ", adUnitId='" + getAdUnitId() + '\'' +
                ", networkName='" + getNetworkName() + '\'' +
                ", revenue=" + getRevenue() +
                '}';
    }

    public static class NoAd extends TanAd {
        public final String adUnitId;
        public final TanAdFormat format;

        public NoAd(TanAdFormat format, String adUnitId) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public AdSize getSize() {
            return AdSize.UNSPECIFIED;
        }

        @Override
        public TanAdFormat getFormat() {
            return format;
        }

        @Override
        public String getNetworkName() {
            // Empty rather than null, so it prints as networkName=''.
            return "";
        }

        @Override
        public double getRevenue() {
            // A constant -1.0, which can be checked before using revenue from a NoAd.
            return -1.0;
        }
    }

}
