/*
 * Offers three share formats, text, image and HTML, and reports the tapped one, together with the
 * dialog itself, to the registered listener. Dismissing is left to the listener. All three clicks
 * go through the dialog's own onClick, which maps view ids to ShareType values.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.view.View;

import color.notes.note.pad.book.reminder.app.R;

public class ShareTypeDialog extends BaseDialog implements View.OnClickListener {

    public interface OnShareTypeListener {
        /**
         * The dialog is passed along so the listener can dismiss it.
         */
        void onShareType(ShareTypeDialog dlg, ShareType shareType);
    }

    private OnShareTypeListener listener;

    public ShareTypeDialog(Context context) {
        super(context);
    }

    /**
     * Must be set before the user taps, because without a listener taps are ignored and the dialog
     * stays open.
     */
    public ShareTypeDialog setOnShareTypeSelectedListener(OnShareTypeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void init(Context context, int themeResId) {
        setContentView(R.layout.dialog_share_type);

        // Tapping outside closes the dialog without reporting a choice.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_share_text).setOnClickListener(this);
        findViewById(R.id.tv_share_image).setOnClickListener(this);
        findViewById(R.id.tv_share_html).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_html:
                if (listener != null) {
                    listener.onShareType(this, ShareType.SHARE_HTML);
                }
                break;
            case R.id.tv_share_image:
                if (listener != null) {
                    listener.onShareType(this, ShareType.SHARE_IMAGE);
                }
                break;
            case R.id.tv_share_text:
                if (listener != null) {
                    listener.onShareType(this, ShareType.SHARE_TEXT);
                }
                break;
        }
    }

    public enum ShareType {
        SHARE_TEXT,
        SHARE_IMAGE,
        SHARE_HTML
    }
}
