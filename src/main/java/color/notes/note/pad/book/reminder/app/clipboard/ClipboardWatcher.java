/*
 * Watches the system clipboard and, when the copy-to-note setting is on and the app is not in the
 * foreground, posts a notification carrying the first clip item's text. One listener instance is
 * made in the constructor and used for both registration and removal, so the two calls must be
 * paired on the same watcher. canNotify is checked before the clipboard is read.
 */
package color.notes.note.pad.book.reminder.app.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.utils.AppUtils;
import color.notes.note.pad.book.reminder.app.utils.NotificationUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;

public class ClipboardWatcher {
    private Context context;
    private ClipboardManager clipboardManager;
    private ClipboardChangeListener listener;


    public ClipboardWatcher(Context context) {
        this.context = context;
        // The manager may be null; register and unregister then do nothing, so the listener runs
        // only when a manager exists.
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        listener = new ClipboardChangeListener();
    }

    public void registerClipboardChangeListener() {
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(listener);
        }
    }

    public void unregisterClipboardChangeListener() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(listener);
        }
    }

    private boolean canNotify() {
        // The server config value is passed as the default when the setting has no stored value.
        boolean enabled = SettingToggles.isSettingOn(context, SettingKeys.COPY_NOTE_KEY,
                ServerConfigLoader.getInstance().serverConfig().cpn_def_on);
        boolean selfTop = AppUtils.isAppOnForeground(context);

        // A notification is allowed only when the setting is on and the app is in the background;
        // having the app in front always suppresses it.
        boolean ret = enabled && !selfTop;
        if (DebugConfig.enabled) {
            Log.v("copy_2_note", "canNotify: " + ret + ", enabled: " + enabled
                    + ", selfTop: " + selfTop);
        }

        return ret;
    }

    public class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {

        @Override
        public void onPrimaryClipChanged() {
            if (!canNotify()) {
                return;
            }
            // hasPrimaryClip is checked before getPrimaryClip, and only the first item of the clip
            // is used.
            if (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemCount() > 0) {
                // getText can be null for clips that hold no text, and TextUtils.isEmpty treats
                // null as empty.
                CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();

                if (!TextUtils.isEmpty(text) && ClipboardWatcher.this.context != null) {
                    try {
                        NotificationUtils.showNoteClipboardNotify(ClipboardWatcher.this.context, text.toString());
                    } catch (Exception e) {
                        // notification failures are ignored
                    }
                }
            }
        }
    }
}
