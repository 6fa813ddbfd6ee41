/*
 * Confirmation dialog with a message plus cancel and confirm buttons whose labels and handlers the
 * caller sets through chainable setters. It can also show an optional native ad placed into
 * ad_container. init binds the views during construction, so the setters work right after new.
 * dismiss clears the ad container after closing.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.general.ads.AdViewInflater;

public class ExitDialog extends BaseDialog {

    TextView contentText;
    TextView cancelButton;
    TextView confirmButton;

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, int themeResId) {
        setContentView(R.layout.dialog_exit);
        contentText = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
    }

    public ExitDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    /**
     * init sets no click handler, so a button closes the dialog only if the given listener calls
     * dismiss.
     */
    public ExitDialog setCancel(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        return this;
    }

    public ExitDialog setConfirm(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        confirmButton.setOnClickListener(listener);
        return this;
    }

    /**
     * A null ad leaves the container as laid out.
     */
    public void showAd(Object ad) {
        if (ad != null) {
            AdViewInflater.attachAd(
                    ad,
                    new AdViewInflater.Builder()
                            .setContext(getContext())
                            .setBaseLayoutResId(R.layout.ad_base_native_dialog)
                            .setAdmobLayoutResId(R.layout.ad_admob_exit_dialog)
                            .build(),
                    (ViewGroup) findViewById(R.id.ad_container)
            );
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing runs after the window is dismissed, and any exception it throws is dropped.
        try {
            ((ViewGroup) findViewById(R.id.ad_container)).removeAllViews();
        } catch (Exception e) {}
    }
}
