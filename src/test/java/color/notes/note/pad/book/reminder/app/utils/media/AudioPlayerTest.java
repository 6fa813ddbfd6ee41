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

    @Test
    public void uriSourcePlaysPausesResumesAndStops() {
        Uri uri = Uri.parse("content://media/external/audio/media/7");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new MediaInfo(5000, 0));
        List<MediaPlayer> created = new ArrayList<>();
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

        audioPlayer.pause();
        assertEquals(State.PAUSED, shadow.getState());
        audioPlayer.resume();
        assertEquals(State.STARTED, shadow.getState());
        audioPlayer.stop();
        assertEquals(State.STOPPED, shadow.getState());
        assertEquals(Arrays.asList("duration 5000", "playing", "pause", "playing", "stop"), events);
    }
}
