/*
 * A settings screen for use inside LockScreenActivity: choosing a wallpaper opens that activity's
 * wallpaper gallery, and setting up the screen sets the header title, then runs the inherited
 * initView, initData and bindClick in that order.
 */
package color.notes.note.pad.book.reminder.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.activity.LockScreenActivity;

public class PreferencesFragment extends SettingsFragment {

	@Override
	protected void selectWallpaper() {
		if (getActivity() != null) {
			((LockScreenActivity) getActivity()).jumpToWallPagerGallery();
		}
	}

	@Override
	public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle arguments) {
		((TextView) rootView.findViewById(R.id.tv_header_title))
				.setText(R.string.txt_preferences);
		initView(rootView);
		initData(rootView);
		bindClick(rootView);
	}


}
