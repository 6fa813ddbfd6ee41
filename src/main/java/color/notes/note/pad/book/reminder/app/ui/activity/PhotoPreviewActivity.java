/*
 * Shows one image full-screen with pinch zoom and lets the user save it, share it or ask for it to
 * be deleted. The path arrives as the "imagePath" extra. Glide loads it asynchronously, and the
 * loaded Drawable is kept in imageDrawable, which is the only source used for saving and sharing.
 * Save and share first check the external-storage write permission; if it is missing they request
 * it and resume from onRequestPermissionsResult, using one request code for each action. Rendering
 * the drawable to a PNG runs on a ThreadUtils background thread under a progress dialog, and the
 * outcome is reported back on the UI thread. Deleting posts a NameTag carrying the path on the
 * default EventBus and then closes the screen.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.entity.NameTag;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.dialog.WarningDialog;
import color.notes.note.pad.book.reminder.app.utils.ShareUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private ImageViewTouch imageView;
    private View loadingLayout;

    private View toolbarLayout;
    private String imagePath;
    private Drawable imageDrawable;

    /**
     * drawableToFile compares its mode against these two values to choose the output file.
     * saveMode writes a timestamped file into a ColorNoteImage folder, and shareMode overwrites
     * one fixed temp file.
     */
    private static int shareMode = 0;
    private static int saveMode = 1;
    ProgressDialog progressDialog;

    /**
     * The path is read back under the same "imagePath" key in onScreenInit, so the two keys must
     * match.
     */
    public static void start(Context context, String imagePath){
        Intent goto_photo_detail = new Intent(context, PhotoPreviewActivity.class);
        goto_photo_detail.putExtra("imagePath", imagePath);
        context.startActivity(goto_photo_detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedState, Bundle extras) {
        findViewById(R.id.iv_header_back).setOnClickListener(this);
        getView(R.id.iv_download).setOnClickListener(this);
        getView(R.id.iv_share).setOnClickListener(this);
        getView(R.id.iv_delete).setOnClickListener(this);

        toolbarLayout = findViewById(R.id.layout_toolbar);
        TextView tvTitle = findViewById(R.id.tv_header_title);
        tvTitle.setText(R.string.picture_preview);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_process));

        loadingLayout = findViewById(R.id.loading_layout);
        // The loading layout stays visible until Glide delivers the drawable; the null-path branch
        // hides it straight away.
        loadingLayout.setVisibility(View.VISIBLE);

        imageView = findViewById(R.id.iv_result);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        imagePath = getIntent().getStringExtra("imagePath");
        if(imagePath!=null){
            // A SimpleTarget receives the Drawable instead of Glide binding directly into the
            // view, so the same object can be displayed and also remembered for export. Until it
            // arrives, imageDrawable stays null.
            Glide.with(this).load(imagePath).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    loadingLayout.setVisibility(View.GONE);
                    imageDrawable = resource;
                    imageView.setImageDrawable(resource);
                }
            });
            if(DebugConfig.enabled) Log.d("PhotoPreviewActivity", "imgPath：" + imagePath);
        }else{
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(PhotoPreviewActivity.this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                onBackPressed();
                break;
            case R.id.iv_download:
                trySaveImage();
                break;
            case R.id.iv_share:
                tryShareImage();
                break;
            case R.id.iv_delete:
                showDeleteConfirm();
                break;
            default:
                break;
        }
    }

    private void showDeleteConfirm(){
        WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setContent(getString(R.string.delete_confirm_hint))
                .setCancel(getString(R.string.cancel_txt), v -> {
                    warningDialog.dismiss();
                })
                .setConfirm(getString(R.string.confirm_txt), v -> {
                    // This screen only broadcasts the path and closes; removing the image is up to
                    // whatever subscribes to NameTag.
                    EventBus.getDefault().post(new NameTag(imagePath));
                    warningDialog.dismiss();
                    finish();
                })
                .show();
    }


    // - Permissions tasks
    protected void trySaveImage() {
        // Request code 1239 marks a save so onRequestPermissionsResult can resume it; share uses
        // 1240.
        final String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(!isAllowPermissions()) {
            ActivityCompat.requestPermissions(this, requestPermissions, 1239);
        } else {
            save();
        }
    }
    protected boolean isAllowPermissions() {
        final String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permissionResult = ContextCompat.checkSelfPermission(this, requestPermissions[0]);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }
    protected void tryShareImage() {
        final String[] requestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if(!isAllowPermissions()) {
            ActivityCompat.requestPermissions(this, requestPermissions, 1240);
        } else {
            share();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant array is not read. The permission is checked again directly, so a denial ends
        // the action with no message.
        if (requestCode == 1239) {
            if (isAllowPermissions()) {
                save();
            }
        }else if (requestCode == 1240) {
            if(isAllowPermissions()){
                share();
            }
        }
    }

    protected void save() {
        progressDialog.show();
        // Drawing the bitmap and writing to disk happen off the UI thread, so dismissing the
        // dialog and showing the toast must go back through runOnUiThread.
        ThreadUtils.run(()->{
            File imgFile = drawableToFile(this.imageDrawable, PhotoPreviewActivity.saveMode);
            runOnUiThread(()->{
                progressDialog.dismiss();
                if (imgFile == null) {
                    ToastUtils.show(getString(R.string.txt_save_note_image_fail), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(getString(R.string.txt_save_note_image_success), Toast.LENGTH_SHORT);
                }
            });
        });
    }
    protected void share() {
        progressDialog.show();
        ThreadUtils.run(()->{
            File imgFile = drawableToFile(this.imageDrawable, PhotoPreviewActivity.shareMode);
            runOnUiThread(()->{
                progressDialog.dismiss();
                // A null file means the image had not loaded yet or could not be written, so
                // sharing is skipped silently.
                if(imgFile!=null) ShareUtils.shareSingleImage(this, imgFile.getAbsolutePath());
            });
        });
    }

    private File drawableToFile(Drawable drawable, final int mode) {
        // the image may not have finished loading yet
        if (drawable == null) {
            return null;
        }
        // The timestamp has one-second resolution. Two saves within the same second get the same
        // file name, and the later write replaces the earlier file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

        // The bitmap takes the drawable's intrinsic size, so it matches the image as Glide
        // delivered it.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Drawables with any transparency get ARGB_8888 at 4 bytes per pixel so alpha survives.
        // Opaque ones use RGB_565 at 2 bytes per pixel; for example, a 1000x1000 image needs about
        // 2 MB instead of 4 MB.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into whatever bounds it last had, not
        // across the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        File file = null;
        if(mode==saveMode) {
            file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "ColorNoteImage",
                    "note_" + formatter.format(new Date()) + ".png");
        }else{
            // Every share reuses this one name, so each share overwrites the previous temp file.
            file = new File(Environment.getExternalStorageDirectory().getPath(), "note_temp.png");
        }

        boolean written = writeBitmapToFile(this, bitmap, file);
        // Recycling frees the pixel memory right away, so the bitmap must not be touched after
        // this point.
        bitmap.recycle();
        return written ? file : null;
    }

    /**
     * Returns false when the file could not be written; only a written file is sent to the media
     * scanner.
     */
    private boolean writeBitmapToFile(Context context, Bitmap bitmap, File file) {
        File root;
        // mkdirs creates the ColorNoteImage folder on the first save. Its result is not checked;
        // if the folder is missing, FileOutputStream throws and the method returns false.
        if (!file.getParentFile().exists()) {
            root = new File(file.getParentFile().toString());
            root.mkdirs();
        }

        try {
            // The PNG is encoded fully into memory and then written in one call. PNG is lossless,
            // so the quality value 100 has no effect on the output.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            // try-with-resources closes the stream even when write throws, and the catch below
            // turns that into false.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bos.toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The scan broadcast asks the media scanner to index the new file so it appears in gallery
        // apps.
        Uri uri = Uri.fromFile(file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
        return true;
    }


}
