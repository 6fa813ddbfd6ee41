/*
 * Loads an image from the intent's uri on a background thread, shows it in the OCR graphic layer
 * and runs text recognition on it, either on-device through OcrRecognizer or through the Firebase
 * cloud document recognizer, as isCloudImage selects. Both paths end on the UI thread in a result
 * handler that draws the text blocks, switches the toolbar buttons and finishes the progress
 * dialog no sooner than five seconds after it was shown. The user can box-select regions to
 * recognize only the crop, refresh to clear results, or send the selected text, sorted and joined
 * line by line, to the note editor.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ocr.OcrRecognizer;
import color.notes.note.pad.book.reminder.app.ocr.graphic.CloudTextGraphic;
import color.notes.note.pad.book.reminder.app.ocr.graphic.GmsTextGraphic;
import color.notes.note.pad.book.reminder.app.ocr.graphic.OcrGraphic;
import color.notes.note.pad.book.reminder.app.ocr.graphic.OcrGraphicLayer;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.dialog.WarningDialog;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.ui.widget.ProcessingDialog;
import color.notes.note.pad.book.reminder.app.utils.BitmapUtils;
import color.notes.note.pad.book.reminder.app.utils.OcrTextSorter;
import color.notes.note.pad.book.reminder.app.utils.RegionUtils;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtil;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.PreferencesUtils.SharedPrefsHelper;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import com.google.android.gms.vision.text.TextBlock;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.document.FirebaseVisionCloudDocumentRecognizerOptions;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentText;
import com.google.firebase.ml.vision.document.FirebaseVisionDocumentTextRecognizer;

import java.util.ArrayList;
import java.util.List;

public class OcrImageActivity extends BaseActivity {

    /**
     * Full-size image decoded from imageUri; written on a background thread in loadBitmap, read on
     * the UI thread, and recycled when the screen is torn down.
     */
    Bitmap bitmap;
    OcrGraphicLayer<OcrGraphic> ocrLayer;
    /**
     * Texts of the selected graphics, rebuilt by collectSelectedText each time the editor is
     * opened; reads and writes are guarded by a lock on this list.
     */
    ArrayList<String> recognizedTexts = new ArrayList<>();
    /**
     * A new dialog replaces this one on each showProgressDialog call, and the result handlers
     * finish whichever dialog is current.
     */
    ProcessingDialog progressDialog;
    Uri imageUri;

    // 是否使用云端识别
    private boolean isCloudImage;
    /**
     * Set only from the progress dialog's failure button; once set, opening the editor records
     * OCR_CLOUD_RECOGNIZE in shared preferences.
     */
    private boolean useCloudRetry; // 是否使用过cloud重试
    /**
     * Time of the last showProgressDialog call, used to keep the progress running for at least
     * 5000 ms from that point.
     */
    private long processStartTime;

    @Override
    public void onPreInit() {
        super.onPreInit();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onScreenDeinit() {
        // The bitmap may never have been loaded or may already be recycled, so both cases are
        // skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onScreenInit(View parent, Bundle savedInstanceState, Bundle extras) {
        // Order matters: the extras must be read before startOcr uses imageUri and isCloudImage,
        // and initOcrLayer must assign ocrLayer before bindClickListeners sets a listener on it.
        readIntentExtras();
        initWindowFlags();
        initOcrLayer();
        bindClickListeners();
        startOcr();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ocr_image;
    }

    /***************************************************************************************************
     * Screen
     */
    private void readIntentExtras() {
        // Without a uri no bitmap is ever loaded and the load callback in startOcr never runs; a
        // missing extra_is_cloud means on-device recognition.
        imageUri = getIntent().getParcelableExtra("uri");
        isCloudImage = getIntent().getBooleanExtra("extra_is_cloud", false);
    }

    private void initWindowFlags() {
        // Only when the device is locked and this page was opened from LockScreenActivity does the
        // window show over the lock screen and dismiss the keyguard.
        if (SystemUtils.isScreenLocked() && PageOrigin.originFrom(getIntent(), LockScreenActivity
                .class)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            if (DebugConfig.enabled) {
                Log.v("over-lock", "OcrImageActivity.initWindow()");
            }
        }
    }

    private void initOcrLayer() {

        ocrLayer = (OcrGraphicLayer<OcrGraphic>) getView(R.id.ocr_layer);
        // Shows the enabled undo icon while at least one box is selected and the disabled icon
        // when none are.
        ocrLayer.setBoxSelectListener(num -> {
            if (num > 0) {
                getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable
                        .ic_undo_shadow);
            } else {
                getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable
                        .ic_undo_disabled);
            }
        });
        // The layer starts with the OCR button shown and the show-text button hidden until a
        // result arrives.
        updateOcrButtons(false);
    }

    private void bindClickListeners() {
        getView(R.id.iv_back).setOnClickListener(v -> {
            finishPage();
        });
        // Re-runs recognition on the boxed crop if any boxes exist, otherwise on the whole image.
        getView(R.id.iv_ocr_process).setOnClickListener(v -> {
            retryOcr();
            FlurryTracker.logEvent("ocr_new - ocr", "1");
        });
        // Returns to hand mode: updates both mode icons, leaves box-select mode and shows the OCR
        // button again.
        getView(R.id.iv_hand).setOnClickListener(v -> {
            getView(ImageView.class, R.id.iv_hand).setImageResource(R.drawable.ic_hand_pressed);
            getView(ImageView.class, R.id.iv_select).setImageResource(R.drawable.ic_box_select);
            ocrLayer.exitBoxSelectMode(false);
            updateOcrButtons(false);
            FlurryTracker.logEvent("ocr_new - hand");
        });
        // Shows the intro on first use, sets the undo icon from the current box count, hides
        // refresh and enters box-select mode, which discards drawn text graphics if it was not
        // already active.
        getView(R.id.iv_select).setOnClickListener(v -> {
            showBoxSelectIntro();
            getView(ImageView.class, R.id.iv_hand).setImageResource(R.drawable.ic_hand);
            getView(ImageView.class, R.id.iv_select).setImageResource(R.drawable
                    .ic_box_select_pressed);
            getView(R.id.iv_undo).setVisibility(View.VISIBLE);
            if (ocrLayer.getBoxSelectNum() > 0) {
                getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable.ic_undo_shadow);
            } else {
                getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable
                        .ic_undo_disabled);
            }
            getView(R.id.iv_refresh).setVisibility(View.GONE);
            enterBoxSelectMode();
            updateOcrButtons(false);
            FlurryTracker.logEvent("ocr_new - box");
        });
        // Sends the sorted selected text to the note editor; a session that switched to the cloud
        // after a failure also records that in preferences.
        getView(R.id.iv_show_text).setOnClickListener(v -> {
            openNoteEditor();
            if (useCloudRetry) {
                SharedPrefsHelper.putBoolean("OCR_CLOUD_RECOGNIZE", true);
            }
            FlurryTracker.logEvent("ocr_new - text");
        });
        // All drawn boxes are removed at once, so undo is disabled afterwards.
        getView(R.id.iv_undo).setOnClickListener(v -> {
            clearBoxSelection();
            getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable.ic_undo_disabled);
            FlurryTracker.logEvent("ocr_new - undo");
        });
        // Asks for confirmation before discarding results; on confirm the layer returns to its
        // pre-recognition state with the OCR button, disabled undo and no refresh button.
        getView(R.id.iv_refresh).setOnClickListener(v -> {
            WarningDialog warningDialog = new WarningDialog(this);
            warningDialog.setContent(getString(R.string.refresh_ocr_tip))
                    .setCancel(getString(R.string.cancel_txt), view -> {
                        warningDialog.dismiss();
                    })
                    .setConfirm(getString(R.string.confirm_txt), view -> {
                        ocrLayer.clearGraphics(); // 清除原来的识别文字
                        ocrLayer.clearBoxSelectArea(); // 清除框选区域
                        getView(R.id.iv_refresh).setVisibility(View.GONE);
                        getView(R.id.iv_undo).setVisibility(View.VISIBLE);
                        getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable
                                .ic_undo_disabled);
                        updateOcrButtons(false);
                        warningDialog.dismiss();
                    }).show();
            FlurryTracker.logEvent("ocr_new - refresh");
        });
        // 替换上面的监听：仅在框选模式下有框选区域时显示撤销按钮
        ocrLayer.setBoxSelectListener(num -> {
            // Enables undo only in box-select mode with at least one box; a count of zero leaves
            // the undo button as it is.
            if (ocrLayer.isBoxSelectMode() && num > 0) {
                getView(R.id.iv_undo).setVisibility(View.VISIBLE);
                getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable.ic_undo_shadow);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    /***************************************************************************************************
     * Ocr
     */
    private void startOcr() {
        // The dialog is shown first so processStartTime is taken before the bitmap loads, and the
        // layer receives the bitmap before recognition draws on it.
        showProgressDialog();
        loadBitmap(bitmap -> {
            setLayerBitmap(bitmap);
            processBitmap(bitmap);
        });
        FlurryTracker.logEvent("ocr_new - ocr", "0");
    }

    private void loadBitmap(final BitmapLoadListener listener) {
        // Decoding and rotation run off the UI thread; the listener is posted back to the UI
        // thread because it touches views.
        ThreadUtils.run(() -> { // doInBg
            if (imageUri != null) {
                bitmap = BitmapUtils.getRotatedBitmap(OcrImageActivity.this, imageUri);
                ThreadUtils.runOnUiThread(() -> { // doInMain
                    if (listener != null) {
                        listener.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    private void processBitmap(Bitmap bitmap) {
        // A null bitmap, from a failed decode or an empty crop, starts no recognition.
        if (bitmap != null) {
            // Old text graphics are removed so results of the new run are not mixed with earlier
            // ones.
            ocrLayer.clearGraphics();
            if (isCloudImage) {
                recognizeCloud(bitmap);
            } else {
                recognizeOffline(bitmap);
            }
        }
    }

    /**
     * 对框选的区域进行 ocr
     */
    private void reprocessSelectedBoxes() {
        // The crop is taken before the selection is cleared, since it is cut from the selected
        // regions.
        Bitmap bitmap = ocrLayer.getBoxSelectBitmap(); // 根据boxSelect部分抠图
        clearBoxSelection(); // 清空框选区域
        processBitmap(bitmap); // 再次ocr
    }

    private void retryOcr() {
        // Three cases in order: boxes selected, so crop and recognize them; no boxes but the image
        // is loaded, so recognize all of it; image not loaded yet, so load it and recognize. With
        // neither a bitmap nor a uri nothing happens and no dialog is shown.
        if (ocrLayer.getBoxSelectNum() > 0) { // if，有框选结果，按照原图进行选区图片抠图
            showProgressDialog();
            reprocessSelectedBoxes();
        } else if (bitmap != null) { // if，无框选结果
            showProgressDialog();
            processBitmap(bitmap);
        } else if (imageUri != null) {
            showProgressDialog();
            // This path only recognizes; the bitmap is not handed to the layer here.
            loadBitmap(bitmap -> processBitmap(bitmap));
        }
    }

    private void setLayerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ocrLayer.setBitmap(bitmap);
        }
    }

    private void showProgressDialog() {
        // isFailTextRetryable returns true, so this picks fail_to_process.
        final String msgOnFail = getString(isFailTextRetryable() ? R.string.fail_to_process
                : R.string.fail_to_process_image);
        // On-device runs where RegionUtils.isOCRExtendCountry is true get a
        // try-extended-recognition button in place of the plain fail text; cloud runs do not.
        final String msgFailBtn = !isCloudImage && RegionUtils.isOCRExtendCountry() ? getString(R
                .string.try_extend_recognize)
                : msgOnFail;
        //
        progressDialog = new ProcessingDialog.Builder(this)
                .setConfirmListener(new ProcessingDialog.ConfirmListener() {
                    @Override
                    public void onSuccessConfirmClick() {
                    }

                    @Override
                    public void onFailConfirmClick() { // 失败后改用 cloud 重试
                        // From here on isCloudImage stays true, so every later retry in this
                        // activity, including box retries, goes to the cloud.
                        isCloudImage = true;
                        useCloudRetry = true;
                        retryOcr();
                        FlurryTracker.logEvent("ocr_new - ocr", "2");
                    }
                })
                .setProcessResultListener(isSuccess -> {

                })
                .setDialogBtnClickListener(() -> {

                })
                .setProgressDuration(20 * 1000) // 进度条时长
                .setConfirmSuccessText(getString(R.string.process_complete), "")
                .setConfirmFailText(msgFailBtn, !isCloudImage && RegionUtils.isOCRExtendCountry() ?
                        getString(R.string.try_now) : "")
                .setHideCancelButton(false)
                .build();
        progressDialog.initAd("OCR_PROCESS");
        progressDialog.show();

        // Recorded after show so the five-second minimum in the result handlers counts from the
        // dialog's appearance.
        processStartTime = System.currentTimeMillis();
    }

    private boolean isFailTextRetryable() {
        return true;
    }

    private void finishPage() {
        this.finish();
    }

    /**
     * 从ocrLayer.selectedGraphics()中获取所有选中的文字
     */
    private void collectSelectedText() {
        // Clearing and refilling happen under one lock so no reader sees a half-built list.
        synchronized (recognizedTexts) {
            recognizedTexts.clear();
            // Selected graphics are put in order by OcrTextSorter; a null or empty list leaves
            // recognizedTexts empty.
            List<String> list = OcrTextSorter.getSortTextList(ocrLayer.selectedGraphics());
            if (list != null && list.size() > 0) {
                recognizedTexts.addAll(list);
            }
        }
    }

    private String joinTexts(List<String> texts) {
        // Each text is followed by the note line separator, the last one too: ["a", "b"] becomes
        // "a" + sep + "b" + sep, and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        builder.append("");
        for (String text : texts) {
            builder.append(text).append(NoteContentParser.lineSeparator);
        }
        return builder.toString();
    }

    private void openNoteEditor() {
        collectSelectedText();
        // The page origin from this intent is passed on to the editor.
        AddEditNoteActivity.start(OcrImageActivity.this, joinTexts(recognizedTexts),
                PageOrigin.getOrigin(getIntent()));
    }

    /**
     * Runs the on-device recognizer in the background and delivers its blocks to onOfflineResult
     * on the UI thread.
     */
    private class OfflineRecognitionTask extends AsyncTask<Bitmap, Integer, SparseArray<TextBlock>> {
        @Override
        protected SparseArray<TextBlock> doInBackground(Bitmap... bitmap) {
            if (DebugConfig.enabled) Log.v("ocr-extend", "ocr-image: offline");

            // Only the first bitmap argument is recognized.
            return OcrRecognizer.recognizeBitmap(OcrImageActivity.this, bitmap[0]);
        }

        @Override
        protected void onPostExecute(SparseArray<TextBlock> result) {
            onOfflineResult(result);
        }
    }

    /**
     * 开始离线识别
     */
    private void recognizeOffline(Bitmap bitmap) {
        // A new task is created per run because an AsyncTask instance can execute only once.
        OfflineRecognitionTask task = new OfflineRecognitionTask();
        task.execute(bitmap);

        FlurryTracker.logEvent("ocr - offline", "ocr-page");
    }

    private void recognizeCloud(Bitmap bitmap) {
        // Scaling and the request are set up on a new thread so the bitmap copy does not block the
        // UI thread.
        new Thread(() -> {
            if (DebugConfig.enabled) Log.v("ocr-extend", "ocr-image: cloud");
            FirebaseVisionCloudDocumentRecognizerOptions settings =
                    new FirebaseVisionCloudDocumentRecognizerOptions.Builder()
                    .build();
            //Get the cloud text recognizer set to the above settings.
            FirebaseVisionDocumentTextRecognizer cloudTextRecognizer = FirebaseVision
                    .getInstance()
                    .getCloudDocumentTextRecognizer(settings);

            if (DebugConfig.enabled)
                Log.v("ocr-extend", "压缩前：" + bitmap.getByteCount() / 1000 + "KB");
            FirebaseVisionImage firebaseVisionImage = null;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Halves both sides before upload, cutting the bytes to about a quarter: a 4000x3000
            // bitmap becomes 2000x1500.
            matrix.setScale(0.5f, 0.5f);
            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);

            if (DebugConfig.enabled)
                Log.v("ocr-extend", "压缩后：" + resizeBitmap.getByteCount() / 1000 + "KB");

            firebaseVisionImage = FirebaseVisionImage.fromBitmap(resizeBitmap);

            //Initiate server cloud text recognition
            cloudTextRecognizer.processImage(firebaseVisionImage)
                    .addOnSuccessListener(result -> {
                        if (DebugConfig.enabled)
                            Log.v("ocr-extend", "识别成功！");
                        // A null result is logged as success but draws nothing.
                        if (result != null) {
                            onCloudResult(result);
                        }
                        FlurryTracker.logEvent("ocr - extend - process - result", "succ");
                    }).addOnFailureListener(e -> {
                // Task failed with an exception: shown as a result with no blocks, which ends
                // the progress with the failure page
                if (DebugConfig.enabled)
                    Log.v("ocr-extend", "识别失败！");
                // A failure becomes an empty block list on the UI thread, so it takes the same
                // no-result path as an empty offline result.
                ThreadUtils.runOnUiThread(() -> onCloudBlocks(new ArrayList<>()));
                FlurryTracker.logEvent("ocr - extend - process - result", "fail");
            });
        }).start();
        FlurryTracker.logEvent("ocr - extend - process");
    }

    private void onCloudResult(FirebaseVisionDocumentText result) {
        ThreadUtils.runOnUiThread(() -> {
            List<FirebaseVisionDocumentText.Block> blocks = result.getBlocks();
            if (blocks.size() != 0) {
                // 识别用的是缩小一半的图片，坐标还原到原图
                for (FirebaseVisionDocumentText.Block block : blocks) {
                    Rect box = block.getBoundingBox();
                    // Example: a block found at left 150, top 40 on the half-size image is set to
                    // left 300, top 80, matching the full bitmap shown in the layer.
                    block.getBoundingBox().set(box.left * 2, box.top *
                            2, box.right * 2, box.bottom * 2);
                }
                onCloudBlocks(blocks);
            }
        });
    }

    private void onOfflineResult(SparseArray<TextBlock> result) {
        // Any result leaves box-select mode and resets the mode icons to hand.
        ocrLayer.exitBoxSelectMode(true); // 退出了框选模式
        getView(ImageView.class, R.id.iv_hand).setImageResource(R.drawable.ic_hand_pressed);
        getView(ImageView.class, R.id.iv_select).setImageResource(R.drawable.ic_box_select);
        // With blocks, draw them, swap the OCR button for show-text, hide undo and show refresh;
        // without blocks, show a disabled undo, hide refresh and keep the OCR button.
        if (result.size() > 0) {
            addOfflineGraphics(result); // 使用ocr识别结果生成TextGraphic
            updateOcrButtons(true); // 更新ui状态
            getView(R.id.iv_undo).setVisibility(View.GONE);
            getView(R.id.iv_refresh).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.iv_undo).setVisibility(View.VISIBLE);
            getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable.ic_undo_disabled);
            getView(R.id.iv_refresh).setVisibility(View.GONE);
            // The toast appears only when no progress dialog is visible to show the failure.
            if (progressDialog == null || !progressDialog.isShowing()) {
                ToastUtil.show(getString(R.string.fail_to_process), Toast.LENGTH_SHORT);
            }
        }

        if (progressDialog != null) {
            // 从开始处理起至少等待5秒再结束进度
            long delayPassed = System.currentTimeMillis() - processStartTime;
            int total = 5000;
            long left;

            if (total - delayPassed <= 0) {
                left = 0;
            } else {
                left = total - delayPassed;
            }
            // The dialog is told the run succeeded when at least one block came back.
            ThreadUtils.scheduleTaskOnUiThread(left, () -> progressDialog.finishProgress(result.size() > 0));
        }

        FlurryTracker.logEvent("ocr_new - process", result.size() > 0 ? "success" : "fail");
    }

    private void onCloudBlocks(List<FirebaseVisionDocumentText.Block> result) {
        // Same steps as onOfflineResult, for cloud blocks; the failure listener in recognizeCloud
        // reaches here with an empty list.
        ocrLayer.exitBoxSelectMode(true); // 退出了框选模式
        getView(ImageView.class, R.id.iv_hand).setImageResource(R.drawable.ic_hand_pressed);
        getView(ImageView.class, R.id.iv_select).setImageResource(R.drawable.ic_box_select);
        if (result.size() > 0) {
            addCloudGraphics(result); // 使用ocr识别结果生成TextGraphic
            updateOcrButtons(true); // 更新ui状态
            getView(R.id.iv_undo).setVisibility(View.GONE);
            getView(R.id.iv_refresh).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.iv_undo).setVisibility(View.VISIBLE);
            getView(ImageView.class, R.id.iv_undo).setImageResource(R.drawable.ic_undo_disabled);
            getView(R.id.iv_refresh).setVisibility(View.GONE);
            if (progressDialog == null || !progressDialog.isShowing()) {
                ToastUtil.show(getString(R.string.fail_to_process), Toast.LENGTH_SHORT);
            }
        }

        if (progressDialog != null) {
            // 从开始处理起至少等待5秒再结束进度
            long delayPassed = System.currentTimeMillis() - processStartTime;
            int total = 5000;
            long left;

            if (total - delayPassed <= 0) {
                left = 0;
            } else {
                left = total - delayPassed;
            }
            ThreadUtils.scheduleTaskOnUiThread(left, () -> progressDialog.finishProgress(result.size() > 0));
        }

        FlurryTracker.logEvent("ocr_new - process", result.size() > 0 ? "success" : "fail");
    }

    private void addOfflineGraphics(SparseArray<TextBlock> result) {
        for (int i = 0; i < result.size(); i++) {
            // Entries that are null or have no text are skipped.
            TextBlock text = result.get(i);
            if (text != null && text.getValue() != null) {
                if (DebugConfig.enabled)
                    Log.v("ocr-tag", "Text detected! " + text.getValue());
                // Each block becomes a graphic added to the layer over the image.
                GmsTextGraphic label = new GmsTextGraphic(ocrLayer, text);
                ocrLayer.add(label);
            }
        }
    }

    private void addCloudGraphics(List<FirebaseVisionDocumentText.Block> result) {
        for (int i = 0; i < result.size(); i++) {
            FirebaseVisionDocumentText.Block text = result.get(i);
            // Blocks with null text are skipped; their boxes were already scaled to the full image
            // in onCloudResult.
            if (text != null && text.getText() != null) {
                if (DebugConfig.enabled)
                    Log.v("ocr-tag", "Text detected! " + text.getText());
                CloudTextGraphic label = new CloudTextGraphic(ocrLayer, text);
                ocrLayer.add(label);
            }
        }
    }

    /**
     * The OCR button and the show-text button are never visible together.
     */
    private void updateOcrButtons(boolean hasOcrResult) {
        if (hasOcrResult) {
            getView(R.id.iv_ocr_process).setVisibility(View.GONE);
            getView(R.id.iv_show_text).setVisibility(View.VISIBLE);
        } else {
            getView(R.id.iv_ocr_process).setVisibility(View.VISIBLE);
            getView(R.id.iv_show_text).setVisibility(View.GONE);
        }
    }

    /******************************* Clear Box Select ***************************************/

    // remove the boxes and regions of selected
    private void clearBoxSelection() {
        // Removes every box at once, not just the most recent one.
        ocrLayer.clearBoxSelectArea();
    }

    private void enterBoxSelectMode() {
        // Drawn recognition graphics are discarded only when switching into box mode, not on
        // repeated clicks while already in it.
        if (!ocrLayer.isBoxSelectMode()) {
            ocrLayer.setBoxSelectMode(true);
            ocrLayer.clearGraphics();
        }
    }

    // 首次框选时显示引导
    private void showBoxSelectIntro() {
        // The flag is set right after inflating, so the intro appears only once; this matters
        // because a ViewStub can be inflated only once, and later clicks skip this block.
        if (!SharedPrefsHelper.getBoolean("OCR_IMAGE_FIRST_BOX_SELECT", false)) {
            ViewStub viewStub = findViewById(R.id.stub_intro_container);
            viewStub.inflate();

            getView(R.id.layout_box_select_intro).setOnClickListener(v -> getView(R
                    .id.layout_box_select_intro).setVisibility(View.GONE));

            SharedPrefsHelper.putBoolean("OCR_IMAGE_FIRST_BOX_SELECT", true);
        }
    }

    /**
     * Callback for loadBitmap, invoked on the UI thread with the decoded bitmap.
     */
    private interface BitmapLoadListener {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
