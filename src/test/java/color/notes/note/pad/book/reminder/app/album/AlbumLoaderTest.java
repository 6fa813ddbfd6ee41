/*
 * Checks the gallery's album and media loaders against images added to a FakeMediaStore, with the
 * default time zone fixed to UTC so that day grouping does not depend on the machine. Every loader
 * runs on one FragmentActivity, after MediaChooser has set up an image pick, and anonymous
 * callbacks collect the rows. album() loads the album list once to get a real Album for a bucket,
 * and startLoad hands that album to an AlbumMediaLoader and runs its cursor through
 * SecurityUtils.groupItems. The loaders answer on the main looper, so waitUntil idles it in a loop
 * until the callbacks have filled their lists.
 */
package color.notes.note.pad.book.reminder.app.album;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.album.loader.AlbumLoader;
import color.notes.note.pad.book.reminder.app.album.loader.AlbumMediaLoader;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's loaders over images placed in MediaStore.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumLoaderTest {
    private static final long DAY1 = 1700000000L; // 2023-11-14 22:13 UTC, in seconds
    /**
     * 86400 seconds, one day after DAY1; store times are in seconds while Item.dateTaken is in
     * milliseconds, hence the × 1000 in the asserts.
     */
    private static final long DAY2 = DAY1 + 86400;

    private FakeMediaStore media;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // UTC keeps DAY1 and DAY1 + 60 on one day and DAY2 on the next, whatever zone the machine
        // is in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        media = FakeMediaStore.install();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as the gallery sets up a pick
        MediaChooser.from(activity).choose(MediaTypes.ofImage());
    }

    @Test
    public void albumsListedWithCountsAndNewestCover() {
        media.addImage("/sdcard/DCIM/Camera/a.jpg", "image/jpeg", "cam", "Camera", DAY1);
        media.addImage("/sdcard/DCIM/Camera/b.png", "image/png", "cam", "Camera", DAY2);
        media.addImage("/sdcard/Pictures/Shots/c.gif", "image/gif", "shots", "Shots", DAY1 + 60);
        // A video in the Camera bucket; with the image-only pick it must not add to any count or
        // become a cover.
        media.addImage("/sdcard/DCIM/Camera/clip.mp4", "video/mp4", "cam", "Camera", DAY2 + 60);

        final List<Album> albums = new ArrayList<>();
        AlbumLoader loader = new AlbumLoader();
        loader.onCreate(activity, new AlbumLoader.AlbumLoaderCallback() {
            @Override
            public void onAlbumLoad(Cursor cursor) {
                while (cursor.moveToNext()) {
                    albums.add(Album.valueOf(cursor));
                }
            }

            @Override
            public void onAlbumReset() {
            }
        });
        loader.loadAlbums();
        waitUntil(() -> !albums.isEmpty());

        assertEquals(3, albums.size());
        // The first row is the All album with id -1, counting every image (3) and using the newest
        // one, b.png at DAY2, as its cover.
        assertEquals("-1", albums.get(0).getId());
        assertEquals("All", albums.get(0).getDisplayName(activity));
        assertEquals(3, albums.get(0).getCount());
        assertEquals("/sdcard/DCIM/Camera/b.png", albums.get(0).getCoverPath());
        // Camera holds a.jpg and b.png, and b.png is newer, so it is the cover.
        assertEquals("Camera", albums.get(1).getDisplayName(activity));
        assertEquals(2, albums.get(1).getCount());
        assertEquals("/sdcard/DCIM/Camera/b.png", albums.get(1).getCoverPath());
        // The id is the bucket id, shots, while the display name is Shots.
        assertEquals("shots", albums.get(2).getId());
        assertEquals(1, albums.get(2).getCount());
    }

    @Test
    public void emptyStoreGivesAllAlbumWithoutCover() {
        final List<Album> albums = new ArrayList<>();
        AlbumLoader loader = new AlbumLoader();
        loader.onCreate(activity, new AlbumLoader.AlbumLoaderCallback() {
            @Override
            public void onAlbumLoad(Cursor cursor) {
                while (cursor.moveToNext()) {
                    albums.add(Album.valueOf(cursor));
                }
            }

            @Override
            public void onAlbumReset() {
            }
        });
        loader.loadAlbums();
        waitUntil(() -> !albums.isEmpty());

        assertEquals(1, albums.size());
        // With no images the All row still appears, with an empty cover path and a count of 0.
        assertEquals("", albums.get(0).getCoverPath());
        assertEquals(0, albums.get(0).getCount());
    }

    @Test
    public void albumMediaGroupedByDayAndKeptApartPerLoader() {
        long a = media.addImage("/sdcard/DCIM/Camera/a.jpg", "image/jpeg", "cam", "Camera", DAY1);
        long b = media.addImage("/sdcard/DCIM/Camera/b.jpg", "image/jpeg", "cam", "Camera", DAY1 + 60);
        long c = media.addImage("/sdcard/DCIM/Camera/c.jpg", "image/jpeg", "cam", "Camera", DAY2);
        long d = media.addImage("/sdcard/Pictures/Shots/d.png", "image/png", "shots", "Shots", DAY2);

        // the two tabs of the gallery load at once on one activity
        List<Item> camera = new ArrayList<>();
        List<Item> shots = new ArrayList<>();
        // One flag per loader, so the wait ends only once both have answered.
        boolean[] loaded = new boolean[2];
        Album cam = album("cam");
        Album shot = album("shots");
        startLoad(cam, camera, loaded, 0);
        startLoad(shot, shots, loaded, 1);
        waitUntil(() -> loaded[0] && loaded[1]);

        // Camera's three images in two days give five items, newest first: DAY2 header, c, DAY1
        // header, b, a.
        assertEquals(5, camera.size());
        assertTrue(camera.get(0).isDate());
        assertEquals(DAY2 * 1000, camera.get(0).dateTaken);
        assertEquals(c, camera.get(1).id);
        // The content URI is the external images URI with the row id appended.
        assertEquals("content://media/external/images/media/" + c, camera.get(1).getContentUri().toString());
        assertTrue(camera.get(2).isDate());
        // A day's header carries the time of that day's newest image: DAY1 + 60 s, which is DAY1 ×
        // 1000 + 60000 ms.
        assertEquals(DAY1 * 1000 + 60000, camera.get(2).dateTaken);
        assertEquals(b, camera.get(3).id);
        assertEquals(a, camera.get(4).id);
        assertEquals("/sdcard/DCIM/Camera/a.jpg", camera.get(4).path);

        assertEquals(2, shots.size());
        // Shots holds one header followed by d.
        assertEquals(d, shots.get(1).id);
    }

    /**
     * Loads the full album list, keeps the row whose id equals bucketId and destroys the loader
     * once that album is found.
     */
    private Album album(final String bucketId) {
        final List<Album> albums = new ArrayList<>();
        AlbumLoader loader = new AlbumLoader();
        loader.onCreate(activity, new AlbumLoader.AlbumLoaderCallback() {
            @Override
            public void onAlbumLoad(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Album album = Album.valueOf(cursor);
                    if (album.getId().equals(bucketId)) {
                        albums.add(album);
                    }
                }
            }

            @Override
            public void onAlbumReset() {
            }
        });
        loader.loadAlbums();
        waitUntil(() -> !albums.isEmpty());
        loader.onDestroy();
        return albums.get(0);
    }

    /**
     * As the gallery's album screens do: the loader's cursor grouped by day, one Item a row.
     */
    private void startLoad(Album album, final List<Item> items, final boolean[] loaded, final int index) {
        AlbumMediaLoader loader = new AlbumMediaLoader();
        loader.onCreate(activity, new AlbumMediaLoader.AlbumMediaCallback() {
            @Override
            public void onAlbumMediaLoad(Cursor cursor) {
                // The raw cursor is replaced by the grouped one from groupItems(cursor, false), in
                // which each day's items follow a date row.
                Cursor grouped = SecurityUtils.groupItems(cursor, false);
                while (grouped.moveToNext()) {
                    items.add(Item.valueOf(grouped));
                }
                loaded[index] = true;
            }

            @Override
            public void onAlbumMediaReset() {
            }
        });
        loader.restartLoad(album, true);
    }

    /**
     * The loaders query on a background thread and answer on the main looper.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) {
        // Up to 500 rounds of idling then sleeping 10 ms, about 5 s in all, before the final
        // assert reports a loader that never answered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("loader answered", done.getAsBoolean());
    }
}
