package com.tencent.qqmusic.mediaplayer;

import com.tencent.qqmusic.mediaplayer.util.Logger;

public class OutputDeviceManager {
    private static final String TAG = "OutputDeviceManager";

    /**
     * A new output for each player. AudioTrack is the only output there is; a USB request gets it
     * too.
     */
    public static BaseOutputHandler getOutputDeviceHandler(AudioOutputType type) {
        if (type != AudioOutputType.TYPE_AUDIO_TRACK) {
            Logger.w(TAG, "no output for " + type + ", use AudioTrack");
        }
        return new AudioTrackHandler();
    }
}
