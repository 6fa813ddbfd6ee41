/*
 * Empty static bodies for ScreenListener callbacks, so an implementation can forward the callbacks
 * it does not use here; each takes the listener as self and does nothing.
 */
package color.notes.note.pad.book.reminder.app.ui.f.a;

import android.content.Context;
import android.os.Bundle;

public abstract class ScreenListenerDefaults {
    public static void onScreenContextAttached(ScreenListener self, Context context) {}
    public static void onScreenNewBundle(ScreenListener self, Bundle extra) {}
    public static void onScreenStart(ScreenListener self) {}
    public static void onScreenStop(ScreenListener self) {}
    public static void onScreenVisible(ScreenListener self) {}
    public static void onScreenGone(ScreenListener self) {}
    public static void onScreenDeinit(ScreenListener self) {}
}
