/*
 * Fills the gallery's two grid adapters from hand-built cursors and checks what they bind after a
 * layout on a three-column grid. The media test turns its rows into Items through
 * SecurityUtils.groupItems, then checks the date headers, the gif badges and the Item a tap
 * delivers. The album test turns its rows into Albums through Album.valueOf, then checks the name
 * labels and the Album a tap delivers. setUp fixes the time zone, sets up MediaChooser and creates
 * the RecyclerView before either test builds an adapter.
 */
package color.notes.note.pad.book.reminder.app.album;

import android.database.MatrixCursor;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.ui.adapter.AlbumAdapter;
import color.notes.note.pad.book.reminder.app.ui.adapter.MediaGridAdapter;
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
import static org.junit.Assert.assertSame;

/**
 * The gallery's grids as its album screens fill them: the media grid by day and the album grid.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
    /**
     * A second row at DAY1 + 86400 is exactly one day later in UTC, so the two rows fall into
     * different day groups.
     */
    private static final long DAY1 = 1700000000L; // 2023-11-14 UTC, in seconds

    private FragmentActivity activity;
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        // Day headers depend on the default time zone, so pinning UTC fixes which day each
        // timestamp falls on on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The chooser is set to images with counting on before any adapter is created.
        MediaChooser.from(activity).choose(MediaTypes.ofImage()).countable(true);
        recyclerView = new RecyclerView(activity);
        // Three spans per row, so at 900 px wide each column is 300 px.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        activity.setContentView(recyclerView);
    }

    @Test
    public void mediaGridShowsDayHeadersAndHandsOnTheTappedItem() {
        MatrixCursor media = new MatrixCursor(new String[]{"_id", "mime_type", "_data", "date_added", "width",
                "height", "_size", "orientation", "title", "duration"});
        // The rows are newest first: the gif is one day after the jpeg.
        media.addRow(new Object[]{7L, "image/gif", "/sdcard/DCIM/Camera/b.gif", DAY1 + 86400, 1, 1, 1, 0, "b", 0});
        media.addRow(new Object[]{5L, "image/jpeg", "/sdcard/DCIM/Camera/a.jpg", DAY1, 1, 1, 1, 0, "a", 0});
        List<Item> items = new ArrayList<>();
        // The assertions below expect this to put a date header ahead of each day's items, giving
        // four rows: header, b.gif, header, a.jpg.
        MatrixCursor grouped = SecurityUtils.groupItems(media, false);
        while (grouped.moveToNext()) {
            items.add(Item.valueOf(grouped));
        }

        MediaGridAdapter adapter = new MediaGridAdapter(activity, recyclerView);
        final List<Item> tapped = new ArrayList<>();
        adapter.registerItemClickListener(new MediaGridAdapter.MediaItemListener() {
            @Override
            public void onItemClick(View view, Item item, int adapterPosition) {
                tapped.add(item);
            }

            @Override
            public void onItemLongClick(View view, Item item, int adapterPosition) {
            }
        });
        adapter.setData(items);
        recyclerView.setAdapter(adapter);
        // No window draws the view in a unit test, so the test measures and lays it out itself to
        // get child views.
        layout();

        // Two headers and two media cells, all of which fit in the 900x1600 layout.
        assertEquals(4, recyclerView.getChildCount());
        assertEquals("2023-11-15", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        // The gif badge shows only on the image/gif row and is GONE on the jpeg row checked below.
        assertEquals(View.VISIBLE, recyclerView.getChildAt(1).findViewById(R.id.gif).getVisibility());
        assertEquals("2023-11-14", ((TextView) recyclerView.getChildAt(2).findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.GONE, recyclerView.getChildAt(3).findViewById(R.id.gif).getVisibility());

        // Child 3 is the jpeg cell, so the listener should receive the a.jpg Item.
        recyclerView.getChildAt(3).findViewById(R.id.media_thumbnail).performClick();
        assertEquals(1, tapped.size());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", tapped.get(0).path);
    }

    @Test
    public void albumGridShowsNamesWithCounts() {
        MatrixCursor rows = new MatrixCursor(new String[]{"bucket_id", "bucket_display_name", "_data", "count"});
        // The first row has bucket "-1" and an empty name, and the grid is expected to label it
        // "All" with its count in parentheses.
        rows.addRow(new Object[]{"-1", "", "/sdcard/DCIM/Camera/a.jpg", 3L});
        rows.addRow(new Object[]{"cam", "Camera", "/sdcard/DCIM/Camera/a.jpg", 2L});
        ArrayList<Album> albums = new ArrayList<>();
        while (rows.moveToNext()) {
            albums.add(Album.valueOf(rows));
        }

        AlbumAdapter adapter = new AlbumAdapter(activity, recyclerView);
        final List<Album> tapped = new ArrayList<>();
        // The listener keeps the Album it is given, so assertSame can check that the same object,
        // not an equal one, comes back.
        adapter.registerOnMediaClickListener((album, item, adapterPosition) -> tapped.add(album));
        adapter.setData(albums);
        recyclerView.setAdapter(adapter);
        layout();

        assertEquals("All(3)", ((TextView) recyclerView.getChildAt(0).findViewById(R.id.album_name)).getText().toString());
        assertEquals("Camera(2)", ((TextView) recyclerView.getChildAt(1).findViewById(R.id.album_name)).getText().toString());
        recyclerView.getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        assertSame(albums.get(1), tapped.get(0));
    }

    /**
     * Gives the grid an exact size of 900 by 1600 px, enough for every child in either test.
     */
    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 900, 1600);
    }
}
