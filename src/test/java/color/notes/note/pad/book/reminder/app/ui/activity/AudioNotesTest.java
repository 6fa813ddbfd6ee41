/*
 * Drives voice notes through the real screens under Robolectric. A service instance is built ahead
 * of time and handed to the next bindService call. The record button is tapped, the microphone
 * permission is granted, and the dialog that appears is clicked through record, pause, resume,
 * stop or cancel. Recording reads a tone fed to the shadowed AudioRecord, so the mp3 written to
 * the external dir holds real frames. Playback runs on ShadowMediaPlayer with fake media info, and
 * the audio span in the note text is tapped at its laid-out position.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.StringClickableSpan;
import color.notes.note.pad.book.reminder.app.service.AudioRecordPlayService;
import color.notes.note.pad.book.reminder.app.utils.FileDirUtils;

import com.czt.mp3recorder.RecordControllerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice notes as the app starts them: recorded from the notes list or inside a note, played from
 * the note's audio span and deleted from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioNotesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        // The flag is static on the service and record() waits on it, so a value left true by an
        // earlier test would let that wait pass before recording has begun.
        AudioRecordPlayService.recording = false;
        // Gives the shadowed AudioRecord a tone to read; tearDown clears that source again.
        RecordControllerTest.feedTone();
    }

    @After
    public void tearDown() throws Exception {
        screens.closeAll();
        ShadowAudioRecord.clearSource();
        TestDb.reset();
    }

    private static void idle() {
        // Runs every task posted to the main looper, so clicks, broadcasts and service connections
        // take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the service that the next bind reaches serve as record and path say. */
    private void serve(Activity screen, boolean record, String path) {
        Intent bind = new Intent(screen, AudioRecordPlayService.class)
                .putExtra("is_record_audio", record).putExtra("audio_play_path", path);
        // The service is created here and its binder is registered for the component, so the
        // screen's bindService call connects to this instance. It is built with the extras the
        // screen is expected to send.
        AudioRecordPlayService service = Robolectric.buildService(AudioRecordPlayService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(screen, AudioRecordPlayService.class), service.onBind(bind));
    }

    /** The dialog shown last, after checking that it bound the service as record and path say. */
    private Dialog boundDialog(boolean record, String path) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Intent bound = shadowOf(app).getNextStartedService();
        // The default is the opposite of record, so a missing extra fails this check instead of
        // matching by chance.
        assertEquals(record, bound.getBooleanExtra("is_record_audio", !record));
        assertEquals(path, bound.getStringExtra("audio_play_path"));
        return dialog;
    }

    /** Taps the screen's record button, grants the microphone it asks for, returns the dialog. */
    private Dialog openRecordDialog(Activity screen, int button) {
        serve(screen, true, null);
        screen.findViewById(button).performClick();
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // The permission is granted only while the result is handled and is denied again right
        // after, so each call of this helper starts with the microphone denied.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        idle();
        return boundDialog(true, null);
    }

    private void pressHome() {
        // Sends the broadcast that a Home press produces, with reason "homekey". The test expects
        // no notification from it before recording starts and one after.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void record(Dialog dialog) throws Exception {
        click(dialog, R.id.tv_audio_toggle);
        // Waits for the recorder to set the static flag, then lets it run 200 ms so the mp3 gets
        // audio frames before the next click.
        RecordControllerTest.waitFor(() -> AudioRecordPlayService.recording);
        Thread.sleep(200);
    }

    private File[] recordings() {
        // Only .mp3 files in the app's external dir are counted, so other files there do not
        // change the counts the tests check.
        return new File(FileDirUtils.getExternalDir(app)).listFiles((dir, name) -> name.endsWith(".mp3"));
    }

    private static StringClickableSpan[] audioSpans(EditText content) {
        // Recorded clips appear in the editor text as StringClickableSpan, and the span's text is
        // the mp3 path.
        return content.getText().getSpans(0, content.length(), StringClickableSpan.class);
    }

    private static List<Note> savedNotes() {
        return NoteManager.getInstance().queryNotesWithRecycled(false);
    }

    @Test
    public void theRecordButtonOfTheListMakesANoteHoldingTheMp3() throws Exception {
        MainActivity main = screens.open(MainActivity.class, null);
        Dialog dialog = openRecordDialog(main, R.id.fab_add_record);
        record(dialog);
        // After the start in record(), these two toggles pause and then resume, so the stop below
        // ends a recording that went through a pause.
        click(dialog, R.id.tv_audio_toggle);
        click(dialog, R.id.tv_audio_toggle);
        Thread.sleep(200);
        click(dialog, R.id.tv_audio_stop);

        // Stopping from the list starts the editor for the new recording; openStarted opens the
        // activity that was started.
        AddEditNoteActivity editor = screens.openStarted(AddEditNoteActivity.class);
        assertEquals(1, audioSpans(editor.findViewById(R.id.edt_content)).length);
        editor.findViewById(R.id.iv_confirm).performClick();
        File mp3 = recordings()[0];
        // Counts MPEG layer 3 frames in the file, so an empty or header-only file fails.
        assertTrue(RecordControllerTest.mpegLayer3Frames(mp3) > 0);
        // The saved content holds the clip as its file path inside audio tags.
        assertTrue(savedNotes().get(0).getContent().contains("<audio>" + mp3.getPath() + "</audio>"));
    }

    @Test
    public void insideANoteAnAudioIsRecordedPlayedAndDeleted() throws Exception {
        // Starts the editor for a new note from a bare activity.
        BaseNoteActivity.start(screens.open(Activity.class, null), -1L, -1L, 0);
        AddEditNoteActivity editor = screens.openStarted(AddEditNoteActivity.class);
        EditText content = editor.findViewById(R.id.edt_content);
        content.setText("hello");

        Dialog dialog = openRecordDialog(editor, R.id.iv_audio);
        record(dialog);
        // Cancel drops the recording, so no file remains and no span is added.
        click(dialog, R.id.tv_audio_cancel);
        assertEquals(0, recordings().length);
        assertEquals(0, audioSpans(content).length);

        dialog = openRecordDialog(editor, R.id.iv_audio);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        pressHome();
        assertEquals("not recording yet", 0, shadowOf(notifications).size());
        record(dialog);
        pressHome();
        // The notification posted under id 3 carries an intent back to the editor. It is delivered
        // through onNewIntent, as reopening the screen would deliver it, and returning removes the
        // notification.
        Intent back = shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent();
        assertEquals(AddEditNoteActivity.class.getName(), back.getComponent().getClassName());
        editor.onNewIntent(back);
        assertEquals(0, shadowOf(notifications).size());
        click(dialog, R.id.tv_audio_stop);
        String path = recordings()[0].getPath();
        assertEquals(path, audioSpans(content)[0].text);

        // The shadow player must have media info for the path before it can prepare: a duration of
        // 3000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from now on is collected, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        View root = editor.getWindow().getDecorView();
        // Lays out the window 1080 wide so the EditText gets a Layout. Without one, getLayout()
        // returns null and the span cannot be located.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Layout lines = content.getLayout();
        int at = content.getText().getSpanStart(audioSpans(content)[0]);
        // Layout coordinates plus the text padding give view coordinates. The point one pixel
        // right of the span's start and one pixel above its line's bottom falls inside the span.
        float x = content.getTotalPaddingLeft() + lines.getPrimaryHorizontal(at) + 1;
        float y = content.getTotalPaddingTop() + lines.getLineBottom(lines.getLineForOffset(at)) - 1;
        // Registered just before the tap, because the play dialog binds a service with the play
        // extras and this path.
        serve(editor, false, path);
        long t = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Dialog player = boundDialog(false, path);
        // Playback starts as the dialog opens. Toggle then pauses it, and stop takes the player to
        // END, which ShadowMediaPlayer reaches only through release.
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        click(player, R.id.tv_audio_toggle);
        assertEquals(State.PAUSED, shadowOf(players.get(0)).getState());
        click(player, R.id.tv_audio_stop);
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        click(player, R.id.tv_audio_cancel);

        StringClickableSpan span = audioSpans(content)[0];
        // Selecting exactly the span's range and long-clicking opens a popup with a delete entry.
        // Deleting removes both the span and the mp3 file.
        content.setSelection(content.getText().getSpanStart(span), content.getText().getSpanEnd(span));
        content.performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete_audio).performClick();
        assertEquals(0, audioSpans(content).length);
        assertEquals(0, recordings().length);
        editor.findViewById(R.id.iv_confirm).performClick();
        // trim allows for whitespace left around the typed text once the clip is gone.
        assertEquals("hello", savedNotes().get(0).getContent().trim());
    }

    @Test
    public void theLengthOfAnAudioGivenToANewNoteIsReadWithAPlayerThatIsReleased() {
        // The file is never written; the shadow player takes the length from the media info added
        // for this path.
        String path = new File(app.getFilesDir(), "talk.mp3").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        AddEditNoteActivity.start(screens.open(Activity.class, null), Uri.parse(path));
        screens.openStarted(AddEditNoteActivity.class);
        // The first player created must have read the duration and then been released, since END
        // is reached only after release.
        assertEquals(State.END, shadowOf(players.get(0)).getState());
    }
}
