package com.tencent.solinker;

import java.util.ArrayList;
import java.util.List;

/**
 * The libraries the linker handles: whether it is on, whether every process links for itself, the
 * supported ABI ("arm64-v8a", "armeabi-v7a" or Util.ARM_ALL) and one SoDetail per .so with its md5
 * for each ABI.
 */
public class SoConfig {
    private static final SoConfig sConfig = new SoConfig();
    private static final ArrayList<SoDetail> sConfigList = new ArrayList<>();

    public boolean mEnable = true;
    public boolean mAllProcess = false;
    public String mSupportAbi = Util.ARM_ALL;

    public static SoConfig getConfig() {
        return sConfig;
    }

    public static List<SoDetail> getConfigList() {
        return sConfigList;
    }

    public static class SoDetail {
        /**
         * File name, e.g. "libfoo.so"
         */
        public String mName;
        public String mV8aMd5;
        public String mV7aMd5;

        public SoDetail(String name, String v8aMd5, String v7aMd5) {
            mName = name;
            mV8aMd5 = v8aMd5;
            mV7aMd5 = v7aMd5;
        }
    }
}
