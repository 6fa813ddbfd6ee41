/*
 * Shows the media of one album as a three-column grid and hands a tapped picture back to the
 * hosting activity. onActivityCreated builds the adapter, grid and spacing, then asks the host,
 * which must be a GalleryMainActivity because it is cast without a check, for its default album
 * and starts an AlbumMediaLoader with this fragment as the callback. setData later restarts the
 * loader on another album. Results come back through onAlbumMediaLoad, which filters the cursor
 * rows into Item objects, replaces the shared items list the adapter renders, and switches between
 * the loading, empty and grid views.
 */
package color.notes.note.pad.book.reminder.app.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.album.entity.Album;
import color.notes.note.pad.book.reminder.app.album.entity.Item;
import color.notes.note.pad.book.reminder.app.album.loader.AlbumMediaLoader;
import color.notes.note.pad.book.reminder.app.ui.activity.GalleryMainActivity;
import color.notes.note.pad.book.reminder.app.ui.adapter.MediaGridAdapter;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;
import color.notes.note.pad.book.reminder.app.utils.SecurityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the media in one album, three columns, filled from AlbumMediaLoader results.
 */
public class AlbumMediaFragment extends BaseFragment implements View.OnClickListener, AlbumMediaLoader.AlbumMediaCallback, MediaGridAdapter.MediaItemListener {

	/**
	 * Column count of the grid, and also the span size given to rows that must fill a whole line.
	 */
	private final int spanCount = 3;
	private int itemSpacing;
	private RecyclerView recyclerView;
	private MediaGridAdapter mediaAdapter;
	private AlbumMediaLoader albumLoader;
	private RelativeLayout emptyLayout;
	private Album album;
	private List<Item> items = new ArrayList<>();
	private View loadingLayout;
	private AlertDialog loadingDialog;

	public AlbumMediaFragment() {
	}

	/**
	 * title and type are not declared in this class, so they come from BaseFragment; they are set
	 * directly on the new instance rather than passed through an arguments Bundle.
	 */
	public static AlbumMediaFragment newInstance(int title, int type) {
		AlbumMediaFragment fragment = new AlbumMediaFragment();
		fragment.title = title;
		fragment.type = type;
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_media;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle argument) {
		recyclerView = rootView.findViewById(R.id.recyclerview);
		emptyLayout = rootView.findViewById(R.id.rl_no_picture);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		// The loading view stays up until onAlbumMediaLoad runs or setData receives a null album;
		// if the host has no default album it is never hidden.
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mediaAdapter = new MediaGridAdapter(getContext(), recyclerView);
		mediaAdapter.registerItemClickListener(this);

		// The same 2dp value serves as each item's offset and as the RecyclerView padding, so
		// every gap comes out even.
		itemSpacing = DeviceUtils.dp2Px(2);
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			// Every other view type takes one of the three columns; for example, a full-row header
			// followed by four photos lays out as header, then three photos, then one.
			@Override
			public int getSpanSize(int position) {
				// view types 3 and 4 take a whole row
				return (mediaAdapter.getItemViewType(position) == 3 || mediaAdapter.getItemViewType(position) == 4) ? spanCount : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Each item is inset on all four sides, so two neighbours are 2 + 2 = 4dp apart,
				// and an item at the edge gets 2dp of offset plus 2dp of padding, also 4dp.
				outRect.set(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
				super.onDraw(c, parent, state);
			}
		});
		recyclerView.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
		recyclerView.setAdapter(mediaAdapter);
		emptyLayout.setOnClickListener(this);
		loadDefaultAlbum();
	}

	/**
	 * The loader is created once and reused; when the host returns no default album, nothing is
	 * loaded and the loading view stays visible.
	 */
	private void loadDefaultAlbum() {
		if (albumLoader == null) {
			albumLoader = new AlbumMediaLoader();
		}
		album = ((GalleryMainActivity) getActivity()).getDefaultAlbum();
		if (album != null) {
			albumLoader.onCreate(getActivity(), this);
			albumLoader.restartLoad(album, true);
		}
	}


	/**
	 * Does nothing until onActivityCreated has created the loader. For a non-null album the loader
	 * is torn down and set up again before the restart, so the new album is loaded on a freshly
	 * initialised loader.
	 */
	public void setData(Album album) {
		if (albumLoader != null) {
			if (album != null) {
				this.album = album;
				albumLoader.onDestroy();
				albumLoader.onCreate(getActivity(), this);
				albumLoader.restartLoad(this.album, true);
			} else {//album is null
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Picks which of the two parsing paths onAlbumMediaLoad takes.
	 */
	private boolean groupByDate = true;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		albumLoader.onDestroy();
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAlbumMediaLoad(final Cursor cursor) {

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		List<Item> list = new ArrayList<>();

		if (groupByDate) {
			// If groupItems returns null or a closed cursor, no rows are read, the list stays
			// empty and the empty view is shown.
			MatrixCursor matrixCursor = SecurityUtils.groupItems(cursor, false);
			if (null != matrixCursor && !matrixCursor.isClosed()) {
				while (matrixCursor.moveToNext()) {
					Item item = Item.valueOf(matrixCursor);
					// A row is kept only when it is a date marker, a capture entry, or real media
					// with both a MIME type and a content URI; all other rows are dropped.
					if (item.isDate() || item.isCapture() || (item.mimeType != null && item.getContentUri() != null)) {
						list.add(item);
					}
				}
			}
		} else {
			while (cursor.moveToNext()) {
				Item item = Item.valueOf(cursor);
				if (item.isDate() || item.isCapture() || (item.mimeType != null && item.getContentUri() != null)) {
					list.add(item);
				}
			}
		}
		// The list is cleared in place instead of replaced because that same instance is what the
		// adapter receives through setData.
		if (items != null)
			items.clear();
		else
			items = new ArrayList<>();

		items.addAll(list);

		mediaAdapter.setData(items);
		mediaAdapter.notifyDataSetChanged();

		// The loading view is hidden either way; only an empty result brings up the empty view.
		if (items.size() == 0) {
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAlbumMediaReset() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(View view, Item item, int position) {
		// A missing path and a path whose file no longer exists lead to the same toast; only an
		// existing file is passed to the activity, together with the current album.
		if (item.path == null) {
			Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
		} else {
			File file = new File(item.path);
			if (file.exists()) {
				((GalleryMainActivity) getActivity()).onSelectPhoto(album, item);
			} else {
				Toast.makeText(getActivity(), getString(R.string.the_picture_does_not_exist_or_is_damaged), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemLongClick(View view, Item item, int position) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	public boolean onBack() {
		return false;
	}
}
