package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.service.AudioRecordPlayService;
import color.notes.note.pad.book.reminder.app.utils.FileDirUtils;

import com.czt.mp3recorder.RecordControllerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordDialogTest {

    private Activity activity;
    private AudioRecordDialog dialog;
    private final List<String> savedPaths = new ArrayList<>();

    @Before
    public void setUp() {
        AudioRecordPlayService.recording = false;
        RecordControllerTest.feedTone();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Shows the dialog with the service bound as record and path say, and checks that the dialog
     * binds it with those extras.
     */
    private void show(AudioRecordDialog audioDialog, boolean record, String path) {
        dialog = audioDialog;
        dialog.setOnAudioRecordListener(savedPaths::add);
        Intent expected = new Intent(activity, AudioRecordPlayService.class)
                .putExtra("is_record_audio", record).putExtra("audio_play_path", path);
        AudioRecordPlayService service = Robolectric.buildService(AudioRecordPlayService.class, expected).create().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setComponentNameAndServiceForBindService(
                new ComponentName(activity, AudioRecordPlayService.class), service.onBind(expected));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = app.getNextStartedService();
        assertEquals(expected.getComponent(), intent.getComponent());
        assertEquals(record, intent.getBooleanExtra("is_record_audio", !record));
        assertEquals(path, intent.getStringExtra("audio_play_path"));
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    private File[] recordings() {
        return new File(FileDirUtils.getExternalDir(activity)).listFiles((dir, name) -> name.endsWith(".mp3"));
    }

    @Test
    public void recordPauseResumeSaveGivesMp3() throws Exception {
        show(new AudioRecordDialog(activity, true), true, null);

        click(R.id.tv_audio_toggle);
        RecordControllerTest.waitFor(() -> AudioRecordPlayService.recording);
        Thread.sleep(300);
        click(R.id.tv_audio_toggle);
        assertFalse(AudioRecordPlayService.recording);
        assertEquals("Paused", ((TextView) dialog.findViewById(R.id.tv_audio_state)).getText().toString());
        click(R.id.tv_audio_toggle);
        assertTrue(AudioRecordPlayService.recording);
        Thread.sleep(300);
        click(R.id.tv_audio_stop);

        assertFalse(dialog.isShowing());
        assertEquals(1, savedPaths.size());
        assertTrue(savedPaths.get(0).endsWith(".mp3"));
        assertTrue(RecordControllerTest.mpegLayer3Frames(new File(savedPaths.get(0))) >= 22);
    }

    @Test
    public void cancelLeavesNoFile() throws Exception {
        show(new AudioRecordDialog(activity, true), true, null);
        click(R.id.tv_audio_toggle);
        RecordControllerTest.waitFor(() -> AudioRecordPlayService.recording);
        Thread.sleep(100);
        click(R.id.tv_audio_toggle);
        assertEquals(1, recordings().length);

        click(R.id.tv_audio_cancel);
        assertFalse(dialog.isShowing());
        assertEquals(0, recordings().length);
        assertTrue(savedPaths.isEmpty());
    }

    @Test
    public void playPauseStopReachThePlayer() {
        String path = "/notes/audio.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));

        show(new AudioRecordDialog(activity, false, path), false, path);
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(State.STARTED, player.getState());

        click(R.id.tv_audio_toggle);
        assertEquals(State.PAUSED, player.getState());
        click(R.id.tv_audio_toggle);
        assertEquals(State.STARTED, player.getState());
        click(R.id.tv_audio_stop);
        assertEquals(State.END, player.getState());

        click(R.id.tv_audio_toggle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
        click(R.id.tv_audio_cancel);
        assertEquals(State.END, shadowOf(players.get(1)).getState());
    }
}
