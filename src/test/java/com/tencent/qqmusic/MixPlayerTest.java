/*
 * Generates two three-second WAV sine tones and plays them through MixPlayer with a 1000 ms
 * cross-fade. A Robolectric audio data listener records every AudioTrack write along with that
 * track's left volume at the moment of writing. The first player is added and prepared up front.
 * The second is added and prepared only when the mix callback asks for the next player, and each
 * listener starts its player once it is prepared. After the second track completes, the writes are
 * split by track to check byte totals, that the tracks overlap, and that their gains move in
 * opposite directions during the overlap.
 */
package com.tencent.qqmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.tencent.qqmusic.mediaplayer.BaseMediaPlayer;
import com.tencent.qqmusic.mediaplayer.CommonPlayer;
import com.tencent.qqmusic.mediaplayer.IMixPlayerCallback;
import com.tencent.qqmusic.mediaplayer.MixPlayer;
import com.tencent.qqmusic.mediaplayer.PlayStrategy;
import com.tencent.qqmusic.mediaplayer.PlayerListenerCallback;
import com.tencent.qqmusic.mediaplayer.codec.WavDecoder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two generated WAV tracks played through MixPlayer with a 1 s cross-fade: each track's PCM reaches
 * its own AudioTrack, and while both are fed the first one's gain falls as the second one's rises.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MixPlayerTest {
    /**
     * Sample rate shared by the generated files and the byte math; with 16-bit stereo, one second
     * is 44100 * 4 = 176400 bytes.
     */
    private static final int RATE = 44100;
    /**
     * Length of each generated track: 3000 ms gives 132300 frames, or 529200 PCM bytes.
     */
    private static final int TRACK_MS = 3000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** One AudioTrack write: which track, its left gain then, and how many bytes. */
    private static class Write {
        final AudioTrack track;
        final float gain;
        final int bytes;

        Write(AudioTrack track, float gain, int bytes) {
            this.track = track;
            this.gain = gain;
            this.bytes = bytes;
        }
    }

    /**
     * Filled from the audio playback threads and read by the test thread, so every access locks
     * the list.
     */
    private final List<Write> writes = new ArrayList<>();
    /**
     * Kept in a field so that tearDown can remove this same listener instance.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = this::onWritten;

    private void onWritten(AudioTrack track, byte[] data, AudioFormat format) {
        synchronized (writes) {
            // The gain is read at the moment of the write, so each entry shows the volume set
            // while that chunk was handed over.
            writes.add(new Write(track, gain(track), data.length));
        }
        // a device plays the data in real time; here at twice the speed
        try {
            // Sleeps for half of the chunk's play time at 176400 bytes per second. For example,
            // 8192 bytes give 8192000 / 176400 = 46 ms, which is halved to 23 ms.
            Thread.sleep(data.length * 1000L / (RATE * 4) / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @After
    public void tearDown() {
        // The listener is registered through a static method, so removing it keeps later tests
        // from recording into this list.
        ShadowAudioTrack.removeAudioDataListener(recorder);
    }

    @Test
    public void crossFadesFromOneWavTrackToTheNext() throws Exception {
        ShadowAudioTrack.addAudioDataListener(recorder);
        CommonPlayer first = new CommonPlayer(new WavDecoder(wav("first.wav", 440)));
        CommonPlayer second = new CommonPlayer(new WavDecoder(wav("second.wav", 660)));
        MixPlayer mixPlayer = new MixPlayer();
        mixPlayer.setPlayStrategy(PlayStrategy.PLAY_STRATEGY_CROSS_FADE);
        // The setter reports whether it accepted the 1000 ms times; the test stops here if it
        // refused them.
        assertTrue(mixPlayer.setCrossFadeAndPreloadTimeInMs(1000, 1000, 0));

        CountDownLatch secondCompleted = new CountDownLatch(1);
        AtomicBoolean crossFadeStarted = new AtomicBoolean();
        AtomicBoolean nextAdded = new AtomicBoolean();
        // The plain Listener starts the first player as soon as it is prepared.
        first.addPlayerListenerCallback(new Listener());
        second.addPlayerListenerCallback(new Listener() {
            @Override
            public void onCompletion(BaseMediaPlayer bmp) {
                secondCompleted.countDown();
            }
        });
        mixPlayer.setMixPlayerCallback(new MixCallback() {
            @Override
            public void onStartPrepareNext() {
                // compareAndSet ensures the second player is added and prepared only once, even if
                // the callback fires again.
                if (nextAdded.compareAndSet(false, true)) {
                    mixPlayer.addPlayer(second);
                    second.prepare();
                }
            }

            @Override
            public void onStartCrossFade(CommonPlayer player, long requestTimestamp, long startTimestamp) {
                crossFadeStarted.set(true);
            }
        });
        mixPlayer.addPlayer(first);
        first.prepare();

        // Bounded wait: playback is paced by the sleeps in onWritten at about half real time, so
        // 20 s leaves room for both 3 s tracks.
        assertTrue(secondCompleted.await(20, TimeUnit.SECONDS));
        mixPlayer.release();
        assertTrue(crossFadeStarted.get());

        List<Write> all;
        synchronized (writes) {
            // Copies the list under the lock, then analyzes the copy without holding it.
            all = new ArrayList<>(writes);
        }
        // The track of the very first write is taken as the first player's; writes to any other
        // track count as the second's.
        AudioTrack firstTrack = all.get(0).track;
        int firstIndexOfSecond = -1;
        int lastIndexOfFirst = -1;
        int firstBytes = 0;
        int secondBytes = 0;
        for (int i = 0; i < all.size(); i++) {
            Write w = all.get(i);
            if (w.track == firstTrack) {
                firstBytes += w.bytes;
                lastIndexOfFirst = i;
            } else {
                secondBytes += w.bytes;
                if (firstIndexOfSecond < 0) {
                    firstIndexOfSecond = i;
                }
            }
        }
        // Each track must reach its AudioTrack in full: 44100 * 4 * 3000 / 1000 = 529200 bytes,
        // the size of each generated data chunk.
        int pcmBytes = RATE * 4 * TRACK_MS / 1000;
        assertEquals(pcmBytes, firstBytes);
        assertEquals(pcmBytes, secondBytes);
        // the second track starts while the first one still plays: that stretch is the cross-fade
        assertTrue(firstIndexOfSecond > 0 && firstIndexOfSecond < lastIndexOfFirst);
        // The second track's first write happens while its gain is still below 0.5.
        assertTrue(all.get(firstIndexOfSecond).gain < 0.5f);
        // By the first track's last write, its gain has fallen below 0.5.
        assertTrue(all.get(lastIndexOfFirst).gain < 0.5f);
        float lastFirstGain = 1f;
        float lastSecondGain = 0f;
        // Within the overlap each track is checked against its own previous gain: non-increasing
        // for the first, starting from 1, and non-decreasing for the second, starting from 0.
        for (int i = firstIndexOfSecond; i <= lastIndexOfFirst; i++) {
            Write w = all.get(i);
            if (w.track == firstTrack) {
                assertTrue(w.gain <= lastFirstGain);
                lastFirstGain = w.gain;
            } else {
                assertTrue(w.gain >= lastSecondGain);
                lastSecondGain = w.gain;
            }
        }
        // The very last write must be at full gain, exactly 1.
        assertEquals(1f, all.get(all.size() - 1).gain, 0f);
    }

    private static float gain(AudioTrack track) {
        try {
            // mLeftVolume is a private field of android.media.PlayerBase, which the AudioTrack is
            // read as; reflection gets the left volume currently applied.
            Field field = Class.forName("android.media.PlayerBase").getDeclaredField("mLeftVolume");
            field.setAccessible(true);
            return field.getFloat(track);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of returning a default gain.
            throw new AssertionError(e);
        }
    }

    /** A 16-bit stereo PCM WAV file with a sine tone. */
    private File wav(String name, int frequency) throws Exception {
        // 132300 frames for 3000 ms; each frame holds two 16-bit samples, so 4 bytes.
        int frames = RATE * TRACK_MS / 1000;
        // A 44-byte header followed by the PCM data, written little-endian as WAV requires.
        ByteBuffer data = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size excludes the 8 bytes of the RIFF id and the size field itself: 36 header
        // bytes plus the data bytes.
        data.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVE".getBytes());
        // fmt chunk: 16 bytes long, format 1 (PCM), 2 channels, the sample rate, a byte rate of
        // RATE * 4, a block align of 4 and 16 bits per sample.
        data.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(RATE)
                .putInt(RATE * 4).putShort((short) 4).putShort((short) 16);
        data.put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // An amplitude of 16000 stays within the 16-bit range of ±32767; the same sample is
            // written to the left and right channels.
            short s = (short) (Math.sin(2 * Math.PI * frequency * i / RATE) * 16000);
            data.putShort(s).putShort(s);
        }
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
        return file;
    }

    /**
     * Every callback is a no-op except onPrepared, which starts playback so that each player
     * begins as soon as it is prepared.
     */
    private static class Listener implements PlayerListenerCallback {
        @Override
        public void onBufferingUpdate(BaseMediaPlayer bmp, int percent) {
        }

        @Override
        public void onCompletion(BaseMediaPlayer bmp) {
        }

        @Override
        public void onSeekComplete(BaseMediaPlayer bmp, int seekPosition) {
        }

        @Override
        public void onError(BaseMediaPlayer bmp, int what, int extra, int internalCode) {
        }

        @Override
        public void onPrepared(BaseMediaPlayer bmp) {
            bmp.start();
        }

        @Override
        public void onStarted(BaseMediaPlayer bmp) {
        }

        @Override
        public void onStateChanged(BaseMediaPlayer bmp, int state) {
        }

        @Override
        public void onUnderRun(BaseMediaPlayer bmp, int count) {
        }
    }

    /**
     * An empty IMixPlayerCallback base, so the test overrides only the two callbacks it needs.
     */
    private static class MixCallback implements IMixPlayerCallback {
        @Override
        public void onStartPrepareNext() {
        }

        @Override
        public void onSeamlessChanged(CommonPlayer newPlayer, long oldDoneCount, long newDoneCount) {
        }

        @Override
        public void onPlayerPrepared(CommonPlayer player, boolean isNext, long playerBufferTime) {
        }

        @Override
        public void onBlockAutoMix(CommonPlayer player) {
        }

        @Override
        public void onStartCrossFade(CommonPlayer player, long requestTimestamp, long startTimestamp) {
        }

        @Override
        public void onStartAutoMix(CommonPlayer player, long requestTimestamp, long startTimestamp) {
        }
    }
}
