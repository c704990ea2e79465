package com.tencent.qqmusic.mediaplayer.util;

import android.os.Build;

public class PhoneUtil {

    /**
     * Float PCM output (used for more than 16 bits) needs API 21.
     */
    public static boolean isSupportHighBitDepth(int channelCount) {
        return channelCount > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
