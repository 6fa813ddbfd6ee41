/*
 * Simple alert dialog with an optional title, an optional message and one OK button that closes
 * it. newInstance stores both strings in the fragment's argument bundle, and onCreateDialog reads
 * them back when the dialog is built. This lets the text survive when the fragment is recreated.
 */
package color.notes.note.pad.book.reminder.app.album;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.R;

public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putString("extra_message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These keys must match the ones written in newInstance.
        String title = getArguments().getString("extra_title");
        String message = getArguments().getString("extra_message");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null or empty title is skipped, so the dialog shows no blank title area. The message
        // is handled the same way.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
