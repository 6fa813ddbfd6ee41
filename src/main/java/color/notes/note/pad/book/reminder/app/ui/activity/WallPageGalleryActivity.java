/*
 * Opens a screen that only hosts the wallpaper gallery fragment, placed in the content frame when
 * the screen initializes.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.fragment.WallPaperGalleryFragment;

public class WallPageGalleryActivity extends BaseActivity{

    public static void start(Context context) {
        Intent intent = new Intent(context, WallPageGalleryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wall_page_gallery;
    }

    @Override
    public void onScreenInit(View contentView, Bundle savedInstanceState, Bundle arguments) {
        WallPaperGalleryFragment fragment=new WallPaperGalleryFragment();
        // replace removes any fragment already in the frame; commitAllowingStateLoss lets the
        // commit go through even after state was saved, at the cost of the change not being
        // restored from that saved state.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, fragment)
            .commitAllowingStateLoss();
    }
}
