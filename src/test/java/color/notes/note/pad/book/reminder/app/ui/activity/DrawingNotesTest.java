/*
 * Exercises the drawing editor with native graphics so that strokes leave real pixels. Touch
 * events are sent to the canvas view, snapshots of the view are drawn into bitmaps, and saved
 * pictures are decoded from the file named in the note's content. The helpers build single-finger
 * strokes, two-finger pinches and notes whose picture is a plain red PNG. near() compares colours
 * with a tolerance, because antialiasing and scaling blur exact values. Each test starts with an
 * empty database and fresh preferences, with storage already granted.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawing notes as the app opens them: strokes made with touch events on the canvas, saved into
 * the note's picture and read back from the file the note names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingNotesTest {

    /**
     * The colour of the pictures that redDrawingNote writes; tests look for it where a picture
     * must show through.
     */
    private static final int RED = 0xFFE53935;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screens screens = new Screens();

    @Before
    public void freshState() throws Exception {
        TestDb.reset();
        TestPrefs.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void closeTheScreens() throws Exception {
        screens.closeAll();
        TestDb.reset();
    }

    private AddEditDrawingActivity openDrawingEditor() {
        Intent intent;
        // Skips started activities until it reaches the drawing editor, because other screens may
        // have been started first. If none is left, getNextStartedActivity returns null and the
        // loop throws.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!AddEditDrawingActivity.class.getName().equals(intent.getComponent().getClassName()));
        return screens.open(AddEditDrawingActivity.class, intent);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickIn(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** What the canvas shows; the first draw also fits the picture into the view. */
    private static Bitmap shot(View canvas) {
        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        return shot;
    }

    /** One finger drawn across the canvas at height y, from 10% to 90% of its width. */
    private static void stroke(View canvas, float y) {
        // Example: a 1000-pixel-wide canvas gives a stroke from x 100 to x 900.
        float from = canvas.getWidth() * .1f, to = canvas.getWidth() * .9f;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Twenty moves, each a twentieth further along and one millisecond later, make a
        // continuous path; the last move lands on to, where the up event also falls.
        for (int i = 1; i <= 20; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 20, y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** Back saves the drawing; the panel closes once the picture is in the note's content. */
    private static void saveDrawing(AddEditDrawingActivity editor) throws Exception {
        editor.onBackPressed();
        View panel = editor.findViewById(R.id.fragment_container);
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the looper each
        // time so that work posted back from saving can hide the panel.
        for (int i = 0; i < 500 && panel.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.GONE, panel.getVisibility());
        clickIn(editor, R.id.iv_confirm);
    }

    private static Bitmap savedPicture(long noteId) {
        Note note = NoteManager.getInstance().queryUniqueByKey(noteId);
        // The note must keep the type that redDrawingNote gives drawing notes.
        assertEquals(3, note.getType());
        File file = new File(NoteContentParser.firstImagePath(note));
        assertTrue(file.exists());
        return BitmapFactory.decodeFile(file.getPath());
    }

    private static boolean near(int colour, int expected) {
        // Each channel may differ by less than 40 of 255, and alpha is ignored. Example: RED and
        // 0xFFFF5252 differ by 26, 25 and 29, so near() treats them as the same colour.
        return Math.abs(Color.red(colour) - Color.red(expected)) < 40
                && Math.abs(Color.green(colour) - Color.green(expected)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 40;
    }

    /** Two fingers at cx +- apart on the line cy. */
    private static MotionEvent twoFingers(int action, float cx, float cy, float apart) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // The first finger is at cx - apart and the second at cx + apart, so the fingers are 2
            // * apart from each other.
            at[i].x = cx + (i == 0 ? -apart : apart);
            at[i].y = cy;
        }
        long t = SystemClock.uptimeMillis();
        // Two pointers, with down time equal to event time, no meta state or buttons, precision 1
        // on both axes, and device, edge flags, source and flags all 0.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Dark pixels in the column x within 40 pixels of y. */
    private static int thickness(Bitmap shot, int x, int y) {
        int dark = 0;
        // Scans the 81 pixels from y - 40 to y + 40, so y must be at least 40 pixels from both
        // edges or getPixel throws. A red channel below 128 counts as dark, so the white
        // background is never counted.
        for (int i = y - 40; i <= y + 40; i++) {
            dark += Color.red(shot.getPixel(x, i)) < 128 ? 1 : 0;
        }
        return dark;
    }

    /** A drawing note whose picture is all red. */
    private Note redDrawingNote(int width, int height) throws Exception {
        File picture = new File(app.getFilesDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the file decodes back as exactly RED.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Note note = new Note();
        note.setType(3);
        note.setTitle("sketch");
        // The content names the picture inside img tags, which NoteContentParser.firstImagePath
        // reads back.
        note.setContent("<img>" + picture.getPath() + "</img>");
        NoteManager.getInstance().insert(note);
        return note;
    }

    @Test
    public void strokesAreSavedAsTheNotesPictureAndUndoTakesBackTheLastOne() throws Exception {
        MainActivity main = screens.open(MainActivity.class, null);
        clickIn(main, R.id.fab_add_write);
        AddEditDrawingActivity editor = openDrawingEditor();
        View canvas = editor.findViewById(R.id.draw_image);
        shot(canvas);
        int width = canvas.getWidth(), height = canvas.getHeight();
        stroke(canvas, height * .3f);
        stroke(canvas, height * .6f);
        // Undo removes the stroke at 60%, so the saved picture must be black at 30% and still
        // white at 60%.
        clickIn(editor, R.id.iv_previous);
        saveDrawing(editor);

        List<Note> notes = NoteManager.getInstance().queryNotesWithRecycled(false);
        assertEquals(1, notes.size());
        Bitmap picture = savedPicture(notes.get(0).getId());
        // The saved picture keeps the canvas width.
        assertEquals(width, picture.getWidth());
        assertTrue(near(picture.getPixel(width / 2, (int) (height * .3f)), Color.BLACK));
        assertTrue(near(picture.getPixel(width / 2, (int) (height * .6f)), Color.WHITE));
    }

    @Test
    public void undoAndRedoKeepThePenLastChosenAndTheWidthEachStrokeWasDrawnWith() throws Exception {
        MainActivity main = screens.open(MainActivity.class, null);
        clickIn(main, R.id.fab_add_write);
        AddEditDrawingActivity editor = openDrawingEditor();
        View canvas = editor.findViewById(R.id.draw_image);
        shot(canvas);
        int x = canvas.getWidth() / 2, height = canvas.getHeight();
        stroke(canvas, height * .2f);
        stroke(canvas, height * .4f);
        // a colour picked before an undo, then one picked between an undo and a redo, stays the pen
        clickIn(editor, R.id.dot_color_2);
        clickIn(editor, R.id.iv_previous);
        stroke(canvas, height * .6f);
        assertTrue(near(shot(canvas).getPixel(x, (int) (height * .6f)), 0xFFFF5252));
        clickIn(editor, R.id.iv_previous);
        // The colour is chosen between an undo and a redo; the redo must not bring back the pen of
        // the stroke it restores.
        clickIn(editor, R.id.dot_color_4);
        clickIn(editor, R.id.iv_next);
        stroke(canvas, height * .8f);
        assertTrue(near(shot(canvas).getPixel(x, (int) (height * .8f)), 0xFF00C853));

        // zoomed in to twice the size about the middle, a stroke keeps its width when another is undone
        float cx = x, cy = height / 2f;
        long t = SystemClock.uptimeMillis();
        // One finger goes down, a second joins 20 to each side of the middle, and both move out to
        // 40. The gap grows from 40 to 80, which zooms in by a factor of two about the middle. The
        // snapshot lets the view draw at the new scale before the fingers lift.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, cx, cy, 40));
        shot(canvas);
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 40));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, cx - 40, cy, 0));
        idle();
        clickIn(editor, R.id.dot_color_1);
        stroke(canvas, height * .45f);
        // The width is measured before a second stroke and again after that stroke is undone. Undo
        // redraws the remaining stroke, which must keep the width it had at the zoomed scale; the
        // delta of 2 allows for antialiasing.
        int drawn = thickness(shot(canvas), x, (int) (height * .45f));
        stroke(canvas, height * .55f);
        clickIn(editor, R.id.iv_previous);
        assertEquals(drawn, thickness(shot(canvas), x, (int) (height * .45f)), 2);
    }

    @Test
    public void aPictureLargerThanTheCanvasIsShownWhole() throws Exception {
        // Opening once with a 600 by 600 picture only serves to learn the canvas size on this
        // screen.
        Activity launcher = screens.open(Activity.class, null);
        AddEditDrawingActivity.start(launcher, redDrawingNote(600, 600).getId(), -1L);
        AddEditDrawingActivity editor = openDrawingEditor();
        clickIn(editor, R.id.iv_palette);
        View canvas = editor.findViewById(R.id.draw_image);
        int width = canvas.getWidth(), height = canvas.getHeight();
        // as much larger on each side, so a little wider in shape than the canvas
        AddEditDrawingActivity.start(launcher, redDrawingNote(width + 100, height + 100).getId(), -1L);
        editor = openDrawingEditor();
        clickIn(editor, R.id.iv_palette);
        Bitmap shown = shot(editor.findViewById(R.id.draw_image));
        // Fitted to the width, the picture reaches the left edge at mid-height, while the top row
        // stays background white.
        assertTrue(near(shown.getPixel(1, height / 2), RED));
        assertTrue(near(shown.getPixel(width / 2, 1), Color.WHITE));
    }

    @Test
    public void anEditedDrawingKeepsItsPictureUnderTheNewStroke() throws Exception {
        Note note = redDrawingNote(600, 600);
        MainActivity main = screens.open(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.rv_note_list);
        // Lays out the list so that its first row exists and can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        list.getChildAt(0).performClick();
        idle();
        AddEditDrawingActivity editor = openDrawingEditor();
        // Opening an existing drawing leaves the panel hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.fragment_container).getVisibility());

        clickIn(editor, R.id.iv_palette);
        View canvas = editor.findViewById(R.id.draw_image);
        shot(canvas);
        stroke(canvas, canvas.getHeight() / 2f);
        saveDrawing(editor);

        Bitmap picture = savedPicture(note.getId());
        // The picture is 600 pixels square. Its centre lies under the stroke drawn across the
        // middle, and (300, 100) lies above the stroke and must still be red.
        assertTrue(near(picture.getPixel(300, 300), Color.BLACK));
        assertTrue(near(picture.getPixel(300, 100), RED));
    }

    @Test
    public void erasingOverAPictureShowsAndSavesThePictureThere() throws Exception {
        Note note = redDrawingNote(600, 600);
        Activity launcher = screens.open(Activity.class, null);
        AddEditDrawingActivity.start(launcher, note.getId(), -1L);
        AddEditDrawingActivity editor = openDrawingEditor();
        clickIn(editor, R.id.iv_palette);
        View canvas = editor.findViewById(R.id.draw_image);
        shot(canvas);
        float middle = canvas.getHeight() / 2f;
        stroke(canvas, middle);
        assertTrue(near(shot(canvas).getPixel(canvas.getWidth() / 2, (int) middle), Color.BLACK));

        // The eraser over the black stroke must reveal the picture beneath it, not white.
        clickIn(editor, R.id.iv_eraser);
        stroke(canvas, middle);
        assertTrue(near(shot(canvas).getPixel(canvas.getWidth() / 2, (int) middle), RED));
        saveDrawing(editor);

        Bitmap picture = savedPicture(note.getId());
        // The saved file keeps red where the stroke was erased.
        assertTrue(near(picture.getPixel(300, 300), RED));
    }
}
