/*
 * Lets the user pick a wallpaper from the images bundled under the assets folder "screen", shown
 * three to a row. Choosing one stores its file name under the "WALL_PAGE" preference, posts a
 * WallPageChangeEvent on the default EventBus, closes the screen with a back press, shows a toast
 * and logs an analytics event. The adapter marks the image whose name matches the stored
 * preference with a selected badge.
 */
package color.notes.note.pad.book.reminder.app.ui.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.event.WallPageChangeEvent;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.BaseViewHolder;
import color.notes.note.pad.book.reminder.app.ui.adapter.base.OnItemClickListener;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.WallpaperLoader;

import java.io.IOException;

public class WallPaperGalleryFragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_wall_page_gallery;
	}

	@Override
	public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle argument) {
		final int spacing = DisplayUtils.dp2Px(8);
		((TextView) rootView.findViewById(R.id.tv_header_title)).setText(R.string.txt_select_wall_paper);
		RecyclerView wallPagerRv = rootView.findViewById(R.id.rv_wall_page);
		wallPagerRv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		WallPaperAdapter adapter = new WallPaperAdapter(getActivity());
		wallPagerRv.setAdapter(adapter);
		// Only the left and top offsets are set, so each cell has an 8dp gap above it and to its
		// left.
		wallPagerRv.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.left = spacing;
				outRect.top = spacing;
			}
		});

		adapter.setItemClickListener((pos, itemView, item) -> {
			// Only the bare asset name is stored, which is the form onBindViewHolder compares
			// against when it marks the selection.
			SharedPrefsHelper.putString("WALL_PAGE", item);
			// The preference is written before the event is posted, so any subscriber that reads
			// it gets the new name.
			EventBus.getDefault().post(new WallPageChangeEvent());
			getActivity().onBackPressed();
			ToastUtils.show(R.string.text_wall_paper_success, Toast.LENGTH_SHORT);
			FlurryTracker.logEvent("wallpaper - change", "" + item);
		});
		rootView.findViewById(R.id.iv_header_back).setOnClickListener(v -> getActivity().onBackPressed());
	}

	private static class WallPaperAdapter extends RecyclerView.Adapter<BaseViewHolder> {
		Context context;
		String[] screenFiles;
		float aspectRatio;

		OnItemClickListener<String> clickListener;

		private void setItemClickListener(OnItemClickListener<String> clickListener) {
			this.clickListener = clickListener;
		}

		WallPaperAdapter(Context context) {
			this.context = context;
			AssetManager assetManager = context.getAssets();
			try {
				// AssetManager.list returns names relative to "screen". If it throws, screenFiles
				// stays null and getItemCount reports 0, so the grid is simply empty.
				screenFiles = assetManager.list("screen");
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Height divided by width, which gives tall portrait thumbnails.
			aspectRatio = 16f / 9f;
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View root = LayoutInflater.from(context).inflate(R.layout.item_wall_page, null);
			return BaseViewHolder.createViewHolder(context, root);
		}

		@Override
		public void onBindViewHolder(BaseViewHolder holder, final int position) {
			ImageView wallPagerIv = holder.getConvertView().findViewById(R.id.iv_wall_page_item);

			// When no choice has been saved yet, the name "5.jpg" counts as the selection, so that
			// asset is shown as chosen if it exists.
			if (TextUtils.equals(screenFiles[position], SharedPrefsHelper
					.getString("WALL_PAGE", "5.jpg"))) {
				holder.getConvertView().findViewById(R.id.iv_wall_page_selected).setVisibility(View.VISIBLE);
			} else {
				holder.getConvertView().findViewById(R.id.iv_wall_page_selected).setVisibility(View.GONE);
			}

			// The listener captures the position from this bind and passes the asset name, not a
			// path, to the click callback.
			wallPagerIv.setOnClickListener(v -> {
				if (clickListener != null) {
					clickListener.onItemClick(position, v, screenFiles[position]);
				}
			});

			final int width = 200;
			// With a width of 200 the requested height is (int)(16/9 × 200) = (int)355.5 = 355
			// pixels.
			final int height = (int) (aspectRatio * width);

			WallpaperLoader.loadWallPager(context, "file:///android_asset/screen/" + screenFiles[position], wallPagerIv, width, height);

		}

		@Override
		public int getItemCount() {
			return screenFiles == null ? 0 : screenFiles.length;
		}

	}
}
