/*
 * Hosts a two-page photo picker: a ViewPager with a tab indicator shows an AlbumMediaFragment page
 * and an OtherAlbumFragment page, and both are filled from album rows that an AlbumLoader delivers
 * through onAlbumLoad. Setup of the views, picker options and album loading runs only once storage
 * read and write permissions are granted, either at once in onScreenInit or after the permission
 * dialog returns. Each time the screen becomes visible the album query is restarted. Each result
 * refreshes the shared album list, the chosen camera album and both pages. A picked photo is
 * turned into a file Uri and then either returned to the caller or handed to OcrImageActivity,
 * depending on where the screen was opened from.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.MediaChooser;
import color.notes.note.pad.book.reminder.app.album.MediaTypes;
import color.notes.note.pad.book.reminder.app.album.loader.impl.GlideThumbnailLoader;
import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.album.filter.MediaFilter;
import color.notes.note.pad.book.reminder.app.album.indicator.TabIconPageIndicator;
import color.notes.note.pad.book.reminder.app.album.loader.AlbumLoader;
import color.notes.note.pad.book.reminder.app.album.utils.PathResolver;
import color.notes.note.pad.book.reminder.app.album.utils.SelectionValidator;
import color.notes.note.pad.book.reminder.app.ui.adapter.TabPagerAdapter;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;
import color.notes.note.pad.book.reminder.app.ui.fragment.AlbumMediaFragment;
import color.notes.note.pad.book.reminder.app.ui.fragment.OtherAlbumFragment;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtil;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AlbumLoader.AlbumLoaderCallback {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_gallery;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onScreenInit(View contentView, Bundle savedInstanceState, Bundle extraNotNull) {
        // Only the storage permissions are checked here. When they are granted, setup runs right
        // away; otherwise it waits for onRequestPermissionsResult, so the views and loader stay
        // uninitialised until then.
        if (isAllowPermissions()) {
            checkScreenLock();
            initViews();
            openPicker();
            loadAlbums();
        } else {
            requestPermissions();
        }
    }

    @Override
    public void onPreInit() {
        super.onPreInit();
    }

    @Override
    public void onScreenDeinit() {
        try {
            Glide.get(ApplicationEx.getInstance()).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (albumLoader != null) {
            albumLoader.onDestroy();
        }
    }

    private void checkScreenLock() {
        // The window shows over the keyguard and dismisses it only when both hold: the device is
        // locked and the intent records LockScreenActivity as its origin.
        if (SystemUtils.isScreenLocked() &&
                (PageOrigin.originFrom(getIntent(), LockScreenActivity.class))) {
            final Window window = getWindow();
            window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | LayoutParams.FLAG_DISMISS_KEYGUARD);
            if (DebugConfig.enabled) {
                Log.v("over-lock", "GalleryMainActivity.initWindow()");
            }
        }
    }

    private TextView titleText;
    private ViewPager viewPager;
    private TabIconPageIndicator tabIndicator;

    /**
     * Created with the activity; loadAlbums binds it to this activity as context and callback
     * before the first query.
     */
    private final AlbumLoader albumLoader = new AlbumLoader();
    /**
     * Reused across loads: onAlbumLoad clears and refills this same list, so a reference obtained
     * from getAlbums sees later results. It stays null until the first non-null cursor arrives.
     */
    private List<Album> albums;
    /**
     * Holds the camera album from the most recent load that had one; a load without a match leaves
     * the previous value in place.
     */
    private Album defaultAlbum;

    private AlbumMediaFragment myAlbumFragment;
    private OtherAlbumFragment otherAlbumFragment;
    private TabPagerAdapter pagerAdapter;
    /**
     * Pages keyed by ViewPager position: 0 is the my-album page and 1 the other-album page;
     * onPageSelected reads titles by this key.
     */
    private SparseArray<BaseFragment> fragments = new SparseArray<>();

    private void initViews() {
        viewPager = findViewById(R.id.gallery_viewpager);
        tabIndicator = findViewById(R.id.gallery_tab_indicator);
        titleText = findViewById(R.id.pager_index_text);
        updateFragments();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        // With only two pages, a limit of 2 keeps both fragments alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(2);
        getView(R.id.btn_recent_back).setOnClickListener(this);
    }

    /**
     * Creates each page fragment at most once. The adapter is notified only when it already exists
     * and something new was added, so the first call from initViews, made before the adapter is
     * built, skips the notify. The title is always reset to page 0's title.
     */
    private void updateFragments() {
        boolean fragmentCreated = false;
        if (myAlbumFragment == null) {
            fragmentCreated = true;
            myAlbumFragment = AlbumMediaFragment.newInstance(R.string.gallery_main_my_album, 0);
            fragments.put(0, myAlbumFragment);
        }
        if (otherAlbumFragment == null) {
            fragmentCreated = true;
            otherAlbumFragment = OtherAlbumFragment.newInstance(R.string.gallery_main_other_album, 0);
            fragments.put(1, otherAlbumFragment);
        }
        if ((pagerAdapter != null) && fragmentCreated) {
            pagerAdapter.notifyDataSetChanged();
        }
        updateTitle(fragments.get(0).title);
    }

    /**
     * Configures the chooser for images only, a single media type, numbered selection, camera
     * capture, an extra image filter, a grid cell size taken from resources, portrait orientation,
     * thumbnails at 0.85 scale and Glide loading.
     */
    private void openPicker() {
        MediaChooser.from(this)
                .choose(MediaTypes.ofImage()).showSingleMediaType(true)
                .countable(true).capture(true)
                .addFilter(new MediaFilter(MediaTypes.ofNeedImage()))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(.85f).imageEngine(new GlideThumbnailLoader());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recent_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (otherAlbumFragment != null) {
            // Called on every page change, whichever page was picked.
            otherAlbumFragment.switchRecyclerView(true);
        }
        updateTitle(fragments.get(position).title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void loadAlbums() {
        // The loader must be bound here before reLoadData can restart its query.
        albumLoader.onCreate(this, this);
        albumLoader.loadAlbums();
    }

    @Override
    public void onScreenVisible() {
        reLoadData();
    }

    public void reLoadData() {
        // The Handler uses the calling thread's looper, and the restart runs 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                albumLoader.restartLoadAlbums();
            }
        }, 200);
    }

    @Override
    public void onAlbumLoad(Cursor cursor) {
        // Rows are collected first so that albums and both pages are replaced in one step after
        // the cursor has been read.
        List<Album> tmpAlbums = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = Album.valueOf(cursor);
                tmpAlbums.add(album);
                String id = album.getId();
                String coverPath = album.getCoverPath();

                // the camera album: cover lies directly in the DCIM/Camera folder
                if (!TextUtils.equals(id, "-1") && coverPath != null
                        && coverPath.contains("/storage/emulated/0/DCIM/Camera")
                        && coverPath.lastIndexOf("/") == 31) {
                    // '/storage/emulated/0/DCIM/Camera' is 31 characters long, so a last slash at
                    // index 31 means the cover sits directly in that folder. For example,
                    // '/storage/emulated/0/DCIM/Camera/a.jpg' matches, but
                    // '/storage/emulated/0/DCIM/Camera/sub/a.jpg' has its last slash at 35 and is
                    // skipped. The album with id "-1" never matches, and if several albums match,
                    // the last one wins.
                    defaultAlbum = album;

                }
            }

            if (albums == null) {
                albums = new ArrayList<>();
            }
            albums.clear();
            albums.addAll(tmpAlbums);

            // Ensures both pages exist before they receive data; on later loads nothing new is
            // created, and the title resets to page 0's.
            updateFragments();
            // 更新other数据
            if (otherAlbumFragment != null) {
                otherAlbumFragment.setData(tmpAlbums);
            }
            //更新最近 数据
            if (myAlbumFragment != null) {
                // Can be null when no camera album has been found in any load.
                myAlbumFragment.setData(defaultAlbum);
            }
        } else {
            // A null cursor leaves albums, defaultAlbum and both pages as they were; only an
            // analytics event is logged.
            FlurryTracker.logEvent("相册-onAlbumLoad-cursorNull");
        }
    }

    public List<Album> getAlbums() {
        return this.albums;
    }

    public Album getDefaultAlbum() {
        return defaultAlbum;
    }

    @Override
    public void onAlbumReset() {

    }

    @Override
    public void onBackPressed() {
        // The default back behaviour applies until both fragments exist.
        if (myAlbumFragment == null || otherAlbumFragment == null) {
            super.onBackPressed();
        } else {
            // The my-album page gets the first chance, and the other-album page is asked only if
            // the first returns false. The activity closes only when neither page handles the back
            // press.
            boolean processed = myAlbumFragment.onBack() ||
                    otherAlbumFragment.onBack();
            if (!processed) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult; results with other codes go to the
     * superclass.
     */
    private static final int RC_PERMISSIONS = 1240;

    /**
     * Returns true only when both storage permissions are already granted; the camera permission
     * is not required here.
     */
    protected boolean isAllowPermissions() {
        String[] requestPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
        ArrayList<String> permissions = filterDeniedPermissions(
                new ArrayList<>(Arrays.asList(requestPermissions)));
        return permissions.isEmpty();
    }

    private void requestPermissions() {
        // Camera is asked for together with storage, but only the permissions not yet granted are
        // requested; if none remain, no dialog is shown.
        String[] requestPermissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"};
        ArrayList<String> permissions = filterDeniedPermissions(
                new ArrayList<>(Arrays.asList(requestPermissions)));
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                    RC_PERMISSIONS);
        }
    }

    /**
     * Returns the given permissions that are not currently granted, in input order; an empty
     * result means every one is granted.
     */
    private ArrayList<String> filterDeniedPermissions(ArrayList<String> permissions) {
        ArrayList<String> applyPermissions = new ArrayList<>(permissions.size());
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p)
                    != PackageManager.PERMISSION_GRANTED) {
                applyPermissions.add(p);
            }
        }
        return applyPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RC_PERMISSIONS:
                // An empty grantResults array leaves this true.
                boolean allPermit = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allPermit = false;
                        break;
                    }
                }
                // Storage is what setup needs; a camera denial alone does not close the screen.
                if (allPermit || isAllowPermissions()) {
                    // Setup runs on the UI thread after a 500 ms delay.
                    ThreadUtils.scheduleTaskOnUiThread(500, () -> {
                        initViews();
                        openPicker();
                        loadAlbums();
                    });
                } else {
                    // A storage denial closes the screen.
                    ToastUtil.show(getResources().getString(R.string.need_permission), Toast.LENGTH_SHORT);
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void updateTitle(int resId) {
        titleText.setText(getResources().getString(resId));
    }

    public void updateTitle(String title) {
        titleText.setText(title);
    }

    public void onSelectPhoto(Album album, Item item) {
        // Nothing happens if the validator rejects the item.
        if (SelectionValidator.assertAddSelection(GalleryMainActivity.this, item)) {
            String path;
            Uri uri = item.getContentUri();
            try {
                // Any exception from here on, such as a path that cannot be resolved, is
                // swallowed, and the selection is silently dropped.
                path = PathResolver.getPath(GalleryMainActivity.this, uri);
                Uri fileUri = Uri.fromFile(new File(path));
                if (fileUri != null) {
                    // When opened for a pick request, the file Uri is returned to the caller and
                    // the screen closes. From a scan, or from any other origin, OcrImageActivity
                    // opens with the Uri under the "uri" extra, the incoming origin copied over
                    // and the from-source set to scan or album, while this screen stays open.
                    if (PageOrigin.isFrom(getIntent(), FromSources.fromPick)) {
                        Intent i = new Intent();
                        i.setData(fileUri);
                        setResult(RESULT_OK, i);
                        finish();
                    } else if (PageOrigin.isFrom(getIntent(), FromSources.fromScan)) {
                        Intent intent = new Intent(GalleryMainActivity.this, OcrImageActivity.class);
                        intent.putExtra("uri", fileUri);
                        PageOrigin.setFrom(intent, FromSources.fromScan);
                        PageOrigin.setOrigin(intent, PageOrigin.getOrigin(getIntent()));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(GalleryMainActivity.this, OcrImageActivity.class);
                        intent.putExtra("uri", fileUri);
                        PageOrigin.setFrom(intent, FromSources.fromAlbum);
                        PageOrigin.setOrigin(intent, PageOrigin.getOrigin(getIntent()));
                        startActivity(intent);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
