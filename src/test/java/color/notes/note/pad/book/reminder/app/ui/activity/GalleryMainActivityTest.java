package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.FakeMediaStore;
import color.notes.note.pad.book.reminder.app.album.MessageDialogFragment;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery as the editor starts it for a pick, over images placed in MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryMainActivityTest {
    private static final long DAY1 = 1700000000L; // 2023-11-14 22:13 UTC, in seconds
    // where the gallery looks for the camera album on a device
    private static final String CAMERA = "/storage/emulated/0/DCIM/Camera/";

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeMediaStore media;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        media = FakeMediaStore.install();
    }

    @Test
    public void tabsShowTheCameraAlbumByDayAndTheAlbumsWithCounts() {
        grantStorage();
        media.addImage(CAMERA + "a.jpg", "image/jpeg", "cam", "Camera", DAY1);
        media.addImage(CAMERA + "b.jpg", "image/jpeg", "cam", "Camera", DAY1 + 86400);
        media.addImage("/storage/emulated/0/Pictures/Shots/c.png", "image/png", "shots", "Shots", DAY1 + 60);
        GalleryMainActivity gallery = startPick();

        assertEquals("Camera", text(gallery, R.id.pager_index_text));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.gallery_tab_indicator)).getChildAt(0);
        assertEquals("Camera", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
        assertEquals("Albums", ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_text)).getText().toString());

        RecyclerView camera = gallery.findViewById(R.id.recyclerview);
        waitUntil(() -> camera.getChildCount() == 4);
        assertEquals("2023-11-15", text(camera.getChildAt(0), R.id.tv_date));
        assertEquals("2023-11-14", text(camera.getChildAt(2), R.id.tv_date));
        assertEquals(View.GONE, gallery.findViewById(R.id.loading_layout).getVisibility());

        RecyclerView albums = gallery.findViewById(R.id.rv_albums);
        waitUntil(() -> albums.getChildCount() == 3);
        assertEquals("All(3)", text(albums.getChildAt(0), R.id.album_name));
        assertEquals("Camera(2)", text(albums.getChildAt(1), R.id.album_name));
        assertEquals("Shots(1)", text(albums.getChildAt(2), R.id.album_name));

        // the camera's files are not on this machine: a tap is refused
        camera.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        assertEquals(app.getString(R.string.the_picture_does_not_exist_or_is_damaged), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void anAlbumOpensWithItsNameAndAPickedJpegReturnsItsFileUriButAGifIsRefused() throws Exception {
        grantStorage();
        File dir = new File(app.getFilesDir(), "Pictures/Shots");
        File jpeg = file(dir, "d.jpg");
        File gif = file(dir, "e.gif");
        media.addImage(jpeg.getPath(), "image/jpeg", "shots", "Shots", DAY1);
        media.addImage(gif.getPath(), "image/gif", "shots", "Shots", DAY1 + 60);
        GalleryMainActivity gallery = startPick();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.gallery_tab_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals("Albums", text(gallery, R.id.pager_index_text));

        RecyclerView albums = gallery.findViewById(R.id.rv_albums);
        RecyclerView album = gallery.findViewById(R.id.rv_media);
        waitUntil(() -> albums.getChildCount() == 2);
        albums.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        waitUntil(() -> album.getVisibility() == View.VISIBLE && album.getChildCount() == 3);
        assertEquals("Shots", text(gallery, R.id.pager_index_text));
        assertEquals(View.GONE, albums.getVisibility());

        // back leaves the album for the album grid, and the screen stays
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals("Albums", text(gallery, R.id.pager_index_text));
        assertFalse(gallery.isFinishing());
        albums.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        waitUntil(() -> album.getVisibility() == View.VISIBLE && album.getChildCount() == 3);

        // newest first: the GIF, then the JPEG
        album.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        idle();
        DialogFragment refused = (DialogFragment) gallery.getSupportFragmentManager()
                .findFragmentByTag(MessageDialogFragment.class.getName());
        assertEquals(app.getString(R.string.image_format_detail_not_support, "gif"),
                ((TextView) refused.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(gallery.isFinishing());

        album.getChildAt(2).findViewById(R.id.media_thumbnail).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(Uri.fromFile(jpeg), shadowOf(gallery).getResultIntent().getData());
    }

    @Test
    public void storageIsAskedForFirstAndADenialClosesTheScreen() {
        media.addImage(CAMERA + "a.jpg", "image/jpeg", "cam", "Camera", DAY1);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        GalleryMainActivity denied = startPick();
        assertEquals(1240, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.onRequestPermissionsResult(1240, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(denied.isFinishing());
        assertEquals(app.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast());

        // granted, the screen is set up half a second later
        GalleryMainActivity granted = startPick();
        grantStorage();
        granted.onRequestPermissionsResult(1240, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> granted.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) granted.findViewById(R.id.recyclerview)).getChildCount() == 2);
        assertEquals("Camera", text(granted, R.id.pager_index_text));
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * As the editor's "insert image" starts it.
     */
    private GalleryMainActivity startPick() {
        Intent intent = new Intent(app, GalleryMainActivity.class);
        PageOrigin.setFrom(intent, FromSources.fromPick);
        GalleryMainActivity gallery = Robolectric.buildActivity(GalleryMainActivity.class, intent).setup().get();
        idle();
        return gallery;
    }

    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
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
