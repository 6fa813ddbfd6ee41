/*
 * Lifecycle callbacks that a screen host sends to attached listeners, from context attach and init
 * through start, visible, stop, gone and deinit.
 */
package color.notes.note.pad.book.reminder.app.ui.f.a;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface ScreenListener {
    void onScreenContextAttached(Context context);
    void onScreenInit(View view, Bundle savedInstanceState, Bundle extra);
    void onScreenNewBundle(Bundle extra);
    void onScreenStart();
    void onScreenVisible();
    void onScreenStop();
    void onScreenGone();
    void onScreenDeinit();
}
