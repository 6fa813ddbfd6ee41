package color.notes.note.pad.book.reminder.app.utils.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private final List<String> events = new ArrayList<>();
    private AudioPlayer audioPlayer;

    private void event(String name, AudioPlayer player) {
        assertSame("callbacks get the player", audioPlayer, player);
        events.add(name);
    }

    private final List<MediaPlayer> created = new ArrayList<>();

    /** Starts a 5 s audio source and returns the shadow of its MediaPlayer, playing. */
    private ShadowMediaPlayer play() {
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));

        audioPlayer = new AudioPlayer().setDataSource(uri).setCallback(new PlayerCallback() {
            @Override
            public void onError(Object dataSource, AudioPlayer player) {
                event("error", player);
            }

            @Override
            public void onPlaying(Object dataSource, AudioPlayer player) {
                event("playing", player);
            }

            @Override
            public void onPause(Object dataSource, AudioPlayer player) {
                event("pause", player);
            }

            @Override
            public void onStop(Object dataSource, AudioPlayer player) {
                event("stop", player);
            }

            @Override
            public void onFinished(Object dataSource, AudioPlayer player) {
                event("finished", player);
            }

            @Override
            public void onSeeking(Object dataSource, AudioPlayer player) {
            }

            @Override
            public void onProgress(int progress, Object dataSource, AudioPlayer player) {
                assertSame(audioPlayer, player);
            }

            @Override
            public void onBufferingUpdate(int percent, AudioPlayer player) {
            }

            @Override
            public void onGetMaxDuration(int max) {
                events.add("duration " + max);
            }
        });
        audioPlayer.start();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer shadow = shadowOf(created.get(0));
        assertEquals(State.STARTED, shadow.getState());
        return shadow;
    }

    @Test
    public void uriSourcePlaysPausesResumesAndStops() {
        ShadowMediaPlayer shadow = play();
        audioPlayer.pause();
        assertEquals(State.PAUSED, shadow.getState());
        audioPlayer.resume();
        assertEquals(State.STARTED, shadow.getState());
        audioPlayer.stop();
        assertEquals(State.STOPPED, shadow.getState());
        assertEquals(Arrays.asList("duration 5000", "playing", "pause", "playing", "stop"), events);
    }

    @Test
    public void theSameSourcePlaysAgainAfterItEndedOrStopped() {
        ShadowMediaPlayer shadow = play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(State.PLAYBACK_COMPLETED, shadow.getState());
        audioPlayer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, shadow.getState());

        audioPlayer.stop();
        audioPlayer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, shadow.getState());
        assertEquals(Arrays.asList("duration 5000", "playing", "finished", "duration 5000", "playing", "stop",
                "duration 5000", "playing"), events);
    }

    @Test
    public void aSeekWhilePausedStaysPausedUntilTheToggleResumes() {
        ShadowMediaPlayer shadow = play();
        audioPlayer.pause();
        audioPlayer.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.PAUSED, shadow.getState());

        audioPlayer.start();
        assertEquals(State.STARTED, shadow.getState());
        assertEquals(Arrays.asList("duration 5000", "playing", "pause", "playing"), events);
    }

    @Test
    public void aPlayerThatNeverPlayedCanBeReleased() {
        new AudioPlayer().release();
    }
}
