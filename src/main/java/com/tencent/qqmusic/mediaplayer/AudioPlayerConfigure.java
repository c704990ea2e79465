package com.tencent.qqmusic.mediaplayer;

/**
 * Process-wide player settings.
 */
public class AudioPlayerConfigure {
    /**
     * Shortest wait for an AudioTrack to play out what it holds at the end of a track.
     */
    public static int minAudioTrackWaitTimeMs = 200;
    /**
     * Channel mask for 8-channel output, 0 for the default.
     */
    public static int conflictChannelMask = 0;
    public static boolean ignoreAPILevelForChannelOver10 = false;
    public static boolean printPlayStuckTrackWatchEachTask = false;

    public static int getConflictChannelMask() {
        return conflictChannelMask;
    }

    public static boolean isIgnoreAPILevelForChannelOver10() {
        return ignoreAPILevelForChannelOver10;
    }

    public static boolean enablePrintPlayStuckTrackWatchEachTask() {
        return printPlayStuckTrackWatchEachTask;
    }
}
