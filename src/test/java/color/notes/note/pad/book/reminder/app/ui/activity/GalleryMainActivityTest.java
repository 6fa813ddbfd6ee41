/*
 * Tests the gallery pick flow over a FakeMediaStore filled anew by each test. Opened as a pick,
 * the gallery loads the camera album grouped by day and an album list with counts. It returns the
 * chosen image's Uri to the note editor, which copies the image among the note's files and saves
 * it as an img tag. The camera path registers a fake camera activity and writes the picture to the
 * output Uri the editor supplies. GIF and WEBP are refused with a message, and loading is awaited
 * through waitUntil.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.FakeMediaStore;
import color.notes.note.pad.book.reminder.app.album.MessageDialogFragment;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.db.TestDb;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.ImagePathClickSpan;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.TestPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery as the note editor starts it for a pick, over images placed in MediaStore, and the
 * editor's "insert image" from the gallery or the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMainActivityTest {
    private static final long DAY1 = 1700000000L; // 2023-11-14 22:13 UTC, in seconds
    // where the gallery looks for the camera album on a device
    private static final String CAMERA = "/storage/emulated/0/DCIM/Camera/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Screens screens = new Screens();
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        // Day headers are formatted from the add dates in the default time zone, so fixing it to
        // UTC keeps the expected day strings the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TestDb.reset();
        TestPrefs.reset();
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A fresh fake store for each test, holding only the images that test adds.
        media = FakeMediaStore.install();
    }

    @After
    public void tearDown() throws Exception {
        screens.closeAll();
        TestDb.reset();
    }

    @Test
    public void tabsShowTheCameraAlbumByDayAndTheAlbumsWithCounts() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two camera images are one day apart, and a Shots image comes 60 seconds after the first.
        // The camera tab therefore shows two days, and the album list counts three in all.
        media.addImage(CAMERA + "a.jpg", "image/jpeg", "cam", "Camera", DAY1);
        media.addImage(CAMERA + "b.jpg", "image/jpeg", "cam", "Camera", DAY1 + 86400);
        media.addImage("/storage/emulated/0/Pictures/Shots/c.png", "image/png", "shots", "Shots", DAY1 + 60);
        GalleryMainActivity gallery = startPick();

        assertEquals("Camera", text(gallery, R.id.pager_index_text));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.gallery_tab_indicator)).getChildAt(0);
        assertEquals("Camera", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
        assertEquals("Albums", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_text)).getText().toString());

        RecyclerView camera = gallery.findViewById(R.id.recyclerview);
        // Four children, one date header and one picture for each of the two days, with the newer
        // day first.
        waitUntil(() -> camera.getChildCount() == 4);
        assertEquals("2023-11-15", text(camera.getChildAt(0), R.id.tv_date));
        assertEquals("2023-11-14", text(camera.getChildAt(2), R.id.tv_date));
        assertEquals(View.GONE, gallery.findViewById(R.id.loading_layout).getVisibility());

        RecyclerView albums = gallery.findViewById(R.id.rv_albums);
        waitUntil(() -> albums.getChildCount() == 3);
        // The first row counts every image, and the others count per bucket under the bucket name
        // passed to addImage.
        assertEquals("All(3)", text(albums.getChildAt(0), R.id.album_name));
        assertEquals("Camera(2)", text(albums.getChildAt(1), R.id.album_name));
        assertEquals("Shots(1)", text(albums.getChildAt(2), R.id.album_name));

        // the camera's files are not on this machine: a tap is refused
        camera.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        // The refusal is a toast only; the gallery stays open.
        assertEquals(app.getString(R.string.the_picture_does_not_exist_or_is_damaged), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void aJpegPickedInTheGalleryIsInsertedIntoTheNoteButAGifIsRefused() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(app.getFilesDir(), "Pictures/Shots");
        dir.mkdirs();
        File jpeg = picture(new File(dir, "d.jpg"), Bitmap.CompressFormat.JPEG);
        // e.gif holds PNG data, so only the mime type given to the store marks it as a GIF.
        File gif = picture(new File(dir, "e.gif"), Bitmap.CompressFormat.PNG);
        media.addImage(jpeg.getPath(), "image/jpeg", "shots", "Shots", DAY1);
        media.addImage(gif.getPath(), "image/gif", "shots", "Shots", DAY1 + 60);
        AddEditNoteActivity editor = newNote();
        // The image button opens a dialog, and its insert entry starts the gallery for a result.
        click(editor.findViewById(R.id.iv_image));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_insert_image));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The request code the editor uses for the pick. The result below is delivered against
        // this same intent.
        assertEquals(999, pick.requestCode);
        GalleryMainActivity gallery = screens.open(GalleryMainActivity.class, pick.intent);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.gallery_tab_indicator)).getChildAt(0);
        // The second tab holds the album grid.
        click(tabs.getChildAt(1));
        assertEquals("Albums", text(gallery, R.id.pager_index_text));

        RecyclerView albums = gallery.findViewById(R.id.rv_albums);
        RecyclerView album = gallery.findViewById(R.id.rv_media);
        // Two rows: the all-images row and Shots.
        waitUntil(() -> albums.getChildCount() == 2);
        click(albums.getChildAt(1).findViewById(R.id.media_thumbnail));
        // Three children, with the two pictures at positions 1 and 2.
        waitUntil(() -> album.getVisibility() == View.VISIBLE && album.getChildCount() == 3);
        assertEquals("Shots", text(gallery, R.id.pager_index_text));
        assertEquals(View.GONE, albums.getVisibility());

        // back leaves the album for the album grid, and the screen stays
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals("Albums", text(gallery, R.id.pager_index_text));
        assertFalse(gallery.isFinishing());
        click(albums.getChildAt(1).findViewById(R.id.media_thumbnail));
        waitUntil(() -> album.getVisibility() == View.VISIBLE && album.getChildCount() == 3);

        // newest first: the GIF, then the JPEG
        click(album.getChildAt(1).findViewById(R.id.media_thumbnail));
        // The refusal is a MessageDialogFragment found by its class-name tag, and its message
        // names the format.
        DialogFragment refused = (DialogFragment) gallery.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment.class.getName());
        assertEquals(app.getString(R.string.image_format_detail_not_support, "gif"),
                ((TextView) refused.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(gallery.isFinishing());

        click(album.getChildAt(2).findViewById(R.id.media_thumbnail));
        // Picking the JPEG finishes the gallery with the file's Uri. That result is then handed to
        // the editor as the system would hand it.
        assertTrue(gallery.isFinishing());
        assertEquals(Uri.fromFile(jpeg), shadowOf(gallery).getResultIntent().getData());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertSavedWithItsImage(editor);
    }

    @Test
    public void aCameraPictureIsInsertedTheSameWayButAWebpIsRefused() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the editor finds a camera
        // to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the app's folder on external storage, mounted as on a device
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        AddEditNoteActivity editor = newNote();

        shoot(editor, Bitmap.CompressFormat.WEBP);
        // The refusal is awaited as a toast, and no image span may be added.
        waitUntil(() -> app.getString(R.string.image_format_detail_not_support, "webp")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, imageSpans(editor).length);

        // A PNG shot through the same steps must be inserted and saved.
        shoot(editor, Bitmap.CompressFormat.PNG);
        assertSavedWithItsImage(editor);
    }

    /**
     * The camera app, as the editor asks for it: it writes the picture to the Uri it is given.
     */
    private void shoot(AddEditNoteActivity editor, Bitmap.CompressFormat format) throws Exception {
        click(editor.findViewById(R.id.iv_image));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_insert_camera));
        ShadowActivity.IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        // The request code the editor uses for the camera; the result is delivered against the
        // same intent.
        assertEquals(1337, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The editor chooses the output Uri, and the picture is written through the content
        // resolver as a camera app would write it.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        // RESULT_OK comes with no data, so the editor must read the picture from the Uri it
        // passed.
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /**
     * The inserted image is a copy of the picture among the note's files, and the saved note
     * holds it as an <img> tag.
     */
    private void assertSavedWithItsImage(AddEditNoteActivity editor) {
        waitUntil(() -> imageSpans(editor).length == 1);
        String path = imageSpans(editor)[0].imagePath();
        // The copy lives under note_img in the app's files dir, so the note does not point at the
        // gallery's file.
        assertTrue(path, path.startsWith(new File(app.getFilesDir(), "note_img").getPath()));
        assertTrue(new File(path).length() > 0);
        click(editor.findViewById(R.id.iv_confirm));
        List<Note> notes = NoteManager.getInstance().queryNotesWithRecycled(false);
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).getContent(), notes.get(0).getContent().contains("<img>" + path + "</img>"));
    }

    private static ImagePathClickSpan[] imageSpans(AddEditNoteActivity editor) {
        // Inserted images appear in the editor text as ImagePathClickSpan.
        Editable content = ((EditText) editor.findViewById(R.id.edt_content)).getText();
        return content.getSpans(0, content.length(), ImagePathClickSpan.class);
    }

    private AddEditNoteActivity newNote() {
        // A bare activity launches the editor for a new note, and the started editor is then
        // opened.
        BaseNoteActivity.start(screens.open(Activity.class, null), -1L, -1L, 0);
        return screens.open(AddEditNoteActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storageIsAskedForFirstAndADenialClosesTheScreen() {
        media.addImage(CAMERA + "a.jpg", "image/jpeg", "cam", "Camera", DAY1);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        GalleryMainActivity denied = startPick();
        // The test replies to the gallery's permission request with the same request code.
        assertEquals(1240, shadowOf(denied).getLastRequestedPermission().requestCode);
        // A denied first permission is enough to finish the screen with a toast, even with the
        // other two granted.
        denied.onRequestPermissionsResult(1240, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(denied.isFinishing());
        assertEquals(app.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());

        // granted, the screen is set up half a second later
        GalleryMainActivity granted = startPick();
        // Granted in the shadow as well, so the screen's own permission checks after the result
        // pass.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(1240, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The null check allows for the list not existing yet, since setup comes later; two
        // children are one day header and its picture.
        waitUntil(() -> granted.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) granted.findViewById(R.id.recyclerview)).getChildCount() == 2);
        assertEquals("Camera", text(granted, R.id.pager_index_text));
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * As the editor's "insert image" starts it.
     */
    private GalleryMainActivity startPick() {
        Intent intent = new Intent(app, GalleryMainActivity.class);
        PageOrigin.setFrom(intent, FromSources.fromPick);
        return screens.open(GalleryMainActivity.class, intent);
    }

    private static File picture(File file, Bitmap.CompressFormat format) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 bitmap, since only the encoding matters to these tests.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The loaders query on a background thread and answer on the main looper; the grids then lay
     * out.
     */
    private static void waitUntil(BooleanSupplier done) {
        // Up to 300 rounds. Each round advances the main looper clock by 50 ms, runs what is due,
        // then sleeps 10 ms so the background thread can work. A condition thus gets 15 seconds of
        // looper time and at least 3 seconds of real time before the assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("screen filled", done.getAsBoolean());
    }
}
