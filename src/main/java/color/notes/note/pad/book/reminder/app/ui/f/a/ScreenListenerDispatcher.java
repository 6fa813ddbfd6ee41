/*
 * Fans screen lifecycle callbacks out to a fixed list of listeners in list order. Context attach,
 * init and new bundle have their own methods. Start, visible, gone, stop and deinit go through
 * publish with an integer code.
 */
package color.notes.note.pad.book.reminder.app.ui.f.a;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreenListenerDispatcher {
    private final List<ScreenListener> listeners;

    /**
     * The list is copied, so later changes to the caller's list do not reach this dispatcher; null
     * gives an empty list, and every call becomes a no-op.
     */
    public ScreenListenerDispatcher(List<ScreenListener> listeners) {
        if (listeners == null) {
            this.listeners = Collections.emptyList();
        } else {
            this.listeners = new ArrayList<>(listeners);
        }
    }

    public void initContextAttached(Context context) {
        for (ScreenListener listener : listeners) {
            if (listener instanceof ScreenListener) {
                listener.onScreenContextAttached(context);
            }
        }
    }

    public void init(View inflatedView, Bundle savedInstanceState, Bundle extra) {
        for (ScreenListener listener : listeners) {
            if (listener instanceof ScreenListener) {
                listener.onScreenInit(inflatedView, savedInstanceState, extra);
            }
        }
    }

    public void onNewBundle(Bundle extra) {
        for (ScreenListener listener : listeners) {
            if (listener instanceof ScreenListener) {
                listener.onScreenNewBundle(extra);
            }
        }
    }

    public void deinit() {
        // Listeners receive deinit in list order, the same order as for start, not reversed.
        publish(4);
    }

    // event codes: 0 start, 1 visible, 2 gone, 3 stop, 4 deinit
    public void publish(int event) {
        for (ScreenListener listener : listeners) {
            // The switch is inside the loop, so an unknown code such as 5 passes over every
            // listener and calls nothing.
            switch (event) {
                case 0:
                    listener.onScreenStart();
                    break;

                case 1:
                    listener.onScreenVisible();
                    break;

                case 2:
                    listener.onScreenGone();
                    break;

                case 3:
                    listener.onScreenStop();
                    break;

                case 4:
                    listener.onScreenDeinit();
                    break;
            }
        }
    }
}
