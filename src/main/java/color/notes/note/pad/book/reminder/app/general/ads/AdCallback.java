/*
 * No-op callback base, so subclasses override only the click or shown event they need.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.view.ViewGroup;

public class AdCallback {
    public void onAdClicked() {

    }

    public void onAdShown(Object ad, ViewGroup container) {

    }
}
