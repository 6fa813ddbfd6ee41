package com.czt.mp3recorder;

import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    /** A 440 Hz tone from the microphone. */
    public static void feedTone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short s = (short) (8000 * Math.sin(sample * 2 * Math.PI * 440 / 44100));
                    buffer[i] = (byte) s;
                    buffer[i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    /** Runs the main looper until the condition holds (the recorder thread posts to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Walks the MPEG audio frames of the file to its end; returns how many there are. */
    public static int mpegLayer3Frames(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        int[] mpeg1Rates = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2Rates = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int pos = 0;
        int frames = 0;
        while (pos + 4 <= data.length) {
            int h = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16
                    | (data[pos + 2] & 0xff) << 8 | (data[pos + 3] & 0xff);
            int version = (h >> 19) & 3;
            int bitrateIndex = (h >> 12) & 15;
            int rateIndex = (h >> 10) & 3;
            assertEquals("frame sync at " + pos, 0x7ff, h >>> 21);
            assertEquals("layer III at " + pos, 1, (h >> 17) & 3);
            assertTrue(version != 1 && bitrateIndex > 0 && bitrateIndex < 15 && rateIndex < 3);
            int rate = new int[]{44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int bitrate = (version == 3 ? mpeg1Rates : mpeg2Rates)[bitrateIndex] * 1000;
            pos += (version == 3 ? 144 : 72) * bitrate / rate + ((h >> 9) & 1);
            frames++;
        }
        assertEquals("stream ends with a whole frame", data.length, pos);
        return frames;
    }

    @Before
    public void setUp() {
        RecorderContext.init(RuntimeEnvironment.getApplication(), false);
        feedTone();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private RecordController newController(File out) {
        return new RecordController().setOutputFile(out.getPath()).setCallback(new RecordController.RecorderCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onRecording(double power, double duration) {
                if (!events.contains("level")) {
                    events.add("level");
                    assertTrue("a tone has power", power > 0);
                }
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onStop(int reason) {
                events.add("stop " + reason);
            }

            @Override
            public void onMaxDurationReached() {
                events.add("max");
            }
        });
    }

    @Test
    public void recordPauseResumeStopWritesMp3() throws Exception {
        File out = new File(folder.getRoot(), "a.mp3");
        RecordController controller = newController(out);
        controller.start();
        waitFor(() -> controller.getRecorderState() == 2 && events.contains("level"));
        Thread.sleep(300);
        controller.pause();
        Thread.sleep(100);
        controller.resume();
        Thread.sleep(300);
        controller.stop(3);

        assertEquals(4, controller.getRecorderState());
        assertEquals(Arrays.asList("start", "level", "pause", "resume", "stop 3"), events);
        // at least the 0.6 s recorded, in frames of 576 samples at 22.05 kHz
        assertTrue(mpegLayer3Frames(out) >= 22);
    }

    @Test
    public void stopWhilePausedFinishesTheFile() throws Exception {
        File out = new File(folder.getRoot(), "b.mp3");
        RecordController controller = newController(out);
        controller.start();
        waitFor(() -> controller.getRecorderState() == 2);
        Thread.sleep(200);
        controller.pause();
        controller.stop(3);

        assertEquals(4, controller.getRecorderState());
        long length = out.length();
        assertTrue(mpegLayer3Frames(out) > 0);
        Thread.sleep(100);
        assertEquals("nothing writes after stop", length, out.length());
    }

    @Test
    public void regainedFocusResumesOnlyARecordingTheLossPaused() throws Exception {
        RecordController controller = newController(new File(folder.getRoot(), "c.mp3"));
        controller.start();
        waitFor(() -> controller.getRecorderState() == 2);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(controller.audioManager).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(2, controller.getRecorderState());

        controller.pause();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(3, controller.getRecorderState());
        controller.stop(3);
    }
}
