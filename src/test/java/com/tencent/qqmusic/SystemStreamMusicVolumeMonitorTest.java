/*
 * Checks that the volume monitor reacts only to volume broadcasts for the music stream. A listener
 * added after init first receives the current volume. A ring-stream broadcast adds nothing. After
 * setStreamVolume(100), a music-stream broadcast reports a normalized volume of 1, with the stream
 * left at its maximum.
 */
package com.tencent.qqmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.tencent.qqmusic.mediaplayer.utils.SystemStreamMusicVolumeMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A music-stream volume broadcast reaches the listeners as the normalized volume. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SystemStreamMusicVolumeMonitorTest {

    @Test
    public void tellsListenersTheMusicVolume() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SystemStreamMusicVolumeMonitor monitor = SystemStreamMusicVolumeMonitor.INSTANCE;
        monitor.initMonitor(context);
        List<Float> volumes = new ArrayList<>();
        monitor.addVolumeListener((maxVolume, minVolume, curVolume, normalizedVolume) -> volumes.add(normalizedVolume));

        // 100 is requested; the stream is then expected to sit at exactly max, which normalizes to
        // 1.
        monitor.setStreamVolume(100);
        // A ring-stream broadcast, which must not reach the listener.
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING));
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        // The broadcasts are delivered on the main looper, so it is idled before release
        // unregisters the monitor.
        shadowOf(Looper.getMainLooper()).idle();
        monitor.release(context);

        assertEquals(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // the current value when added, then only the music-stream change
        assertEquals(2, volumes.size());
        // The second entry comes from the music-stream change; with the stream at max, the
        // normalized value is exactly 1.
        assertEquals(1f, volumes.get(1), 0f);
    }
}
