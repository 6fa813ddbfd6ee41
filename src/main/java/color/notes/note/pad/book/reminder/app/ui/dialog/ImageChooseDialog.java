/*
 * Shows two choices and reports the tapped one to the listener as an InsertType, passing the
 * dialog along with it. The dialog never dismisses itself after a choice, so closing it is left to
 * the listener.
 */
package color.notes.note.pad.book.reminder.app.ui.dialog;

import android.content.Context;
import android.view.View;

import color.notes.note.pad.book.reminder.app.R;

/**
 * Asks where an inserted image comes from: the gallery or the camera.
 */
public class ImageChooseDialog extends BaseDialog implements View.OnClickListener {

    public interface OnInsertImageChooseListener {
        void onInsertImageChoose(ImageChooseDialog dialog, InsertType type);
    }

    private OnInsertImageChooseListener listener;

    public ImageChooseDialog(Context context) {
        super(context);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ImageChooseDialog setOnInsertImageChooseListener(OnInsertImageChooseListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void init(Context context, int themeResId) {
        setContentView(R.layout.dialog_image_choose);

        // A tap outside cancels the dialog without any listener callback.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_insert_image).setOnClickListener(this);
        findViewById(R.id.tv_insert_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_insert_image:
                listener.onInsertImageChoose(this, InsertType.INSERT_IMAGE);
                break;
            case R.id.tv_insert_camera:
                listener.onInsertImageChoose(this, InsertType.INSERT_CAMERA);
                break;
        }
    }

    public enum InsertType {
        INSERT_IMAGE,
        INSERT_CAMERA
    }
}
