/*
 * Renders a note on a chosen paper background and either saves it as a PNG or hands it to a share
 * sheet. onScreenInit loads the note by the id in the intent, fills the text view and wires four
 * paper thumbnails. Picking a thumbnail marks it with a check icon and updates the background, the
 * decorations and selectedPaperIndex. Download and share first check storage read and write
 * access, request it under code 1239 or 1240 if needed, and resume from
 * onRequestPermissionsResult. Both paths draw the note layout into a bitmap on a worker thread and
 * report back on the UI thread; saves keep a timestamped file, while shares reuse note_temp.png,
 * which is deleted when the screen is torn down.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.note.NoteFiles;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.utils.ShareUtils;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShareImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These values only choose the file name in generateImageFile; any type other than saveType is
     * handled as a share.
     */
    private static int saveType = 0x01;
    private static int shareType = 0;
    ProgressDialog progressDialog;
    /**
     * paperViews and paperDrawables are matched by index, so paperViews must be filled in the
     * order paper0 to paper3 for each thumbnail to get its own drawable.
     */
    private List<ImageView> paperViews = new ArrayList<ImageView>(4);
    private int[] paperDrawables = new int[] { R.drawable.paper0, R.drawable.paper1, R.drawable.paper2,
            R.drawable.paper3};
    /**
     * Index of the chosen paper, 0 to 3; it is sent with the share event.
     */
    private int selectedPaperIndex = 0;

    public static void start(Context context, long noteId, String origin) {
        Intent i = new Intent(context, ShareImageActivity.class);
        i.putExtra("noteId", noteId);
        PageOrigin.setOrigin(i, origin);
        context.startActivity(i);
    }

    @Override
    public void onScreenInit(View root, Bundle savedState, Bundle intentBundle) {
        initWindow();
        long noteId = getIntent().getLongExtra("noteId", -1);
        // -1 is the default for a missing id, and in that case the screen closes before drawing
        // anything.
        if (noteId == -1) {
            finish();
            return;
        }

        TextView txtNote = (TextView) getView(R.id.tv_note);

        NoteContentParser.parseShareContent(this, NoteManager.getInstance().queryUniqueByKey(noteId), txtNote);

        getView(R.id.iv_download).setOnClickListener(this);
        getView(R.id.iv_share).setOnClickListener(this);
        getView(R.id.iv_back).setOnClickListener((v) -> onBackPressed());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_process));

        paperViews.add(getView(ImageView.class, R.id.paper0));
        paperViews.add(getView(ImageView.class, R.id.paper1));
        paperViews.add(getView(ImageView.class, R.id.paper2));
        paperViews.add(getView(ImageView.class, R.id.paper3));

        for(ImageView iv : paperViews) {
            iv.setOnClickListener(this);
        }

        // Starts with the first paper selected so the note has a background and selectedPaperIndex
        // matches it.
        selectedPaper(getView(ImageView.class, R.id.paper0));
    }

    private void initWindow() {
        // The screen shows over the keyguard only when the screen is locked and it was opened from
        // LockScreenActivity; otherwise the window keeps its default flags.
        if(SystemUtils.isScreenLocked() && PageOrigin.originFrom(getIntent(), LockScreenActivity.class)) {
            int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            getWindow().addFlags(flags);
            if (DebugConfig.enabled) {
                Log.v("over-lock", "ShareImageActivity.initWindow()");
            }
        }
    }

    protected void unselectedAll() {
        for(ImageView iv : paperViews) {
            iv.setSelected(false);
            // Clearing the image removes the check icon from thumbnails that are no longer
            // selected.
            iv.setImageBitmap(null);
        }
    }

    protected void updatePaperBackground() {
        // Only the selected thumbnail takes effect. Index 3 shows both the postmark and iv_loan,
        // index 2 shows only iv_loan, and 0 and 1 hide both. For example, picking paper2 sets the
        // paper2 background, hides the postmark and shows iv_loan.
        for(int i = 0 ; i < paperViews.size(); i++) {
            if(paperViews.get(i).isSelected()) {
                getView(R.id.iv_postmark).setVisibility(i == 3 ? View.VISIBLE : View.GONE);
                getView(R.id.iv_loan).setVisibility(i == 2 || i == 3 ? View.VISIBLE : View.GONE);
                getView(R.id.ly_note_img).setBackgroundResource(paperDrawables[i]);
                selectedPaperIndex = i;
            }
        }
    }

    protected void selectedPaper(ImageView newSelectedImageView) {
        // Tapping the thumbnail that is already selected does nothing, so the check icon stays and
        // no background is redrawn.
        if(!newSelectedImageView.isSelected()) {
            unselectedAll();
            newSelectedImageView.setSelected(true);
            newSelectedImageView.setImageResource(R.drawable.ic_confirm_black);
            updatePaperBackground();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_image;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_download:
                trySaveImage();
                FlurryTracker.logEvent("share - image - download");
                break;
            case R.id.iv_share:
                tryShareImage();
                FlurryTracker.logEvent("share - image - send", selectedPaperIndex + "");
                break;
            case R.id.paper1:
            case R.id.paper2:
            case R.id.paper3:
            case R.id.paper0:
                selectedPaper((ImageView) v);
                FlurryTracker.logEvent("share - image - bg", v.getId() == R.id.paper1 ? "" + 0 : v.getId() ==
                        R.id.paper2 ? "" + 1 : "" + 2);
                break;
        }
    }

    protected boolean isAllowPermissions() {
        String [] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Both write and read storage must be granted. If either one is missing, the callers
        // request both.
        return ContextCompat.checkSelfPermission(this, permissions[0])
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, permissions[1])
                        == PackageManager.PERMISSION_GRANTED;
    }

    protected void trySaveImage() {
        String [] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if(!isAllowPermissions()) {
            // Each action has its own request code so that onRequestPermissionsResult can resume
            // the one the user tapped: 1239 saves and 1240 shares.
            ActivityCompat.requestPermissions(this, permissions, 1239);
        } else {
            save();
        }
    }

    protected void tryShareImage() {
        String [] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        if(!isAllowPermissions()) {
            ActivityCompat.requestPermissions(this, permissions, 1240);
        } else {
            share();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1239) {
            // Access is checked again with isAllowPermissions instead of reading grantResults, so
            // a denial ends the action without any message.
            if(isAllowPermissions()) {
                save();
            }
        } else if(requestCode == 1240) {
            if(isAllowPermissions()) {
                share();
            }
        }
    }

    protected void save() {
        progressDialog.show();
        // The drawing and file writing run off the UI thread. The dialog is dismissed back on the
        // UI thread whether or not a file was made.
        ThreadUtils.run(() -> {
            File file = generateImageFile(findViewById(R.id.ly_note_img), saveType);
            runOnUiThread(() -> {
                progressDialog.dismiss();
                // The file is null when the view is unmeasured, the memory estimate exceeds the
                // heap limit or the file could not be written.
                if (file == null) {
                    ToastUtils.show(getString(R.string.txt_save_note_image_fail), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(getString(R.string.txt_save_note_image_success), Toast.LENGTH_SHORT);
                }
            });
        });
    }

    protected void share() {
        progressDialog.show();
        ThreadUtils.run(() -> {
            final File file = generateImageFile(findViewById(R.id.ly_note_img), shareType);
            runOnUiThread(() -> {
                progressDialog.dismiss();
                // When no file was made, the share ends with no message, unlike save, which shows
                // a failure toast.
                if (file != null) {
                    ShareUtils.shareSingleImage(ShareImageActivity.this,
                            file.getAbsolutePath());
                }
            });
        });
    }

    private File generateImageFile(View targetView, int type) {
        File target = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        // A zero width or height means the layout has not been measured yet, so target stays null
        // and the caller gets null.
        if(targetView.getMeasuredWidth() == 0 || targetView.getMeasuredHeight() == 0) {
            Log.e("ImageGenerator", "Width or height is zero in creating share file");
        } else {
            Runtime rt = Runtime.getRuntime();
            // Estimates the new bitmap at width × height × 4 bytes, as ARGB_8888 uses four bytes
            // per pixel, and adds it to the heap already in use. For example, a 1080×1920 view
            // adds 8,294,400 bytes, and if the total exceeds maxMemory no bitmap is made.
            long usedMemory = rt.totalMemory() - Runtime.getRuntime().freeMemory() +
                    (targetView.getMeasuredHeight() * targetView.getMeasuredWidth() * 4);
            if (usedMemory > rt.maxMemory()) {
                // out of memory!
                Log.e("ImageGenerator", "img use memory ："
                        + (targetView.getMeasuredHeight() * targetView.getMeasuredWidth() * 4)
                        + " total useMemory:" + usedMemory + " max memory:" + rt.maxMemory());
            } else {
                Bitmap bitmap;
                bitmap = Bitmap.createBitmap(targetView.getMeasuredWidth(),
                        targetView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.save();
                // Draws the view as it is laid out now, so the chosen background, postmark and
                // iv_loan appear in the image.
                targetView.draw(canvas);
                canvas.restore();

                // A save goes to the ColorNoteImage folder under external storage, and its name
                // carries a yyyyMMdd_HHmmss time stamp. A share always overwrites the one
                // note_temp.png at the storage root.
                if(type == saveType) {
                    target = new File(Environment.getExternalStorageDirectory()
                            .getPath() + File.separator + "ColorNoteImage", "note_" +
                            formatter.format(new Date()) + ".png");
                } else {
                    target = new File(Environment.getExternalStorageDirectory().getPath(), "note_temp.png");
                }

                if (!saveBitmapToFile(ShareImageActivity.this, bitmap,
                        target)) {
                    target = null;
                }
                // The bitmap is recycled whether or not the write succeeded, because by then the
                // file holds the encoded bytes.
                bitmap.recycle();
            }
        }
        return target;
    }

    @Override
    public void onScreenDeinit() {
        // Deletes the shared temp file in the background when the screen goes away; any exception
        // from the delete is swallowed.
        ThreadUtils.run(() -> {
            try {
                NoteFiles.deleteFile(Environment.getExternalStorageDirectory()
                        .getPath() + File.separator + "note_temp.png");
            }catch(Exception ignored) {}
        });
    }

    /**
     * Returns false when the file could not be written.
     */
    private boolean saveBitmapToFile(Context context, Bitmap bitmap, File file) {
        // mkdirs creates ColorNoteImage on the first save. Its return value is not checked, so a
        // failed mkdirs surfaces as an exception from FileOutputStream below, and the method
        // returns false.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            // The PNG is fully encoded in memory and then written in one call. The quality value
            // 100 has no effect here, because PNG is lossless.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(output.toByteArray());
            }
        }catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        // The media scan broadcast lists the image in the gallery. It is sent only for a written
        // file.
        Uri uri = Uri.fromFile(file);
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        i.setData(uri);
        context.sendBroadcast(i);
        return true;
    }
}
