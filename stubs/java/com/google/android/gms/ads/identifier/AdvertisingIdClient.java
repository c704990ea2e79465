package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google Play services' advertising id client: a fixed test advertising id with tracking not limited
 * (both settings, so a run can try the limited case).
 */
public class AdvertisingIdClient {
    private static volatile String id = "00000000-0000-4000-8000-000000000000";
    private static volatile boolean limitAdTracking;

    public static void setTestValues(String advertisingId, boolean limited) {
        id = advertisingId;
        limitAdTracking = limited;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(id, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
