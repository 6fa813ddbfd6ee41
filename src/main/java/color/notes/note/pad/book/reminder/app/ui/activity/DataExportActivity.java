/*
 * Lists the zip archives in the export folder and lets the user create, share or delete them.
 * Tapping export first checks storage permissions and asks for them if needed. exportNotes then
 * loads non-recycled notes on a background thread, writes an archive through NoteExportUtils
 * behind a progress dialog, and rescans the list when done. loadArchives scans the folder off the
 * UI thread and posts the sorted entries to the adapter. A long press turns on selection mode,
 * where taps toggle entries and the delete button removes the chosen files; exportedFilePath
 * carries whichever file is to be shared next.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.model.FileEntry;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.ui.adapter.ExportDataAdapter;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.ui.dialog.ExitDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.WarningDialog;
import color.notes.note.pad.book.reminder.app.ui.widget.ProcessingDialog;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.ShareUtils;
import color.notes.note.pad.book.reminder.app.utils.ToastUtil;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;
import color.notes.note.pad.book.reminder.app.utils.FileUtils;
import color.notes.note.pad.book.reminder.app.utils.NoteExportUtils;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataExportActivity extends BaseActivity {

    /**
     * Cache of notes to export, filled on the first export and reused by later ones while this
     * screen lives.
     */
    private ArrayList<Note> notes = new ArrayList<>();

    private RecyclerView recyclerView;

    private ImageView deleteButton;

    private TextView locationText;

    private ExportDataAdapter archiveAdapter;

    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is then
     * notified.
     */
    private List<FileEntry> archiveFiles = new ArrayList<>();

    ProcessingDialog progressDialog;
    /**
     * File that shareExportedFile sends; it is set by a finished export or by tapping an archive,
     * and cleared after each share attempt.
     */
    private String exportedFilePath;
    private long dialogStartTime;

    public static void start(Context context) {
        Intent intent = new Intent(context, DataExportActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle extras) {
        initViews();
        initListeners();
        loadArchives();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_data_export;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.export_data);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int padding = DisplayUtils.dp2Px(8);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first row gets top spacing while every row gets bottom spacing, giving
                // 8 dp between rows and 8 dp above the first.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = padding;
                }
                outRect.bottom = padding;
            }
        });
        deleteButton = findViewById(R.id.iv_delete);
        locationText = findViewById(R.id.tv_location);
        locationText.setText(File.separator + "sdcard" + File.separator + "ColorNoteExport" + File.separator);
    }

    private void initListeners() {
        findViewById(R.id.iv_header_back).setOnClickListener((view) -> onBackPressed());
        getView(R.id.iv_delete).setOnClickListener((view) -> confirmDelete());
        getView(R.id.tv_export).setOnClickListener((view) -> {
            if (!isAllowPermissions()) {
                // This request code must match the one checked in onRequestPermissionsResult,
                // which starts the export once both permissions are granted.
                ActivityCompat.requestPermissions(this, storagePermissions, 39513);
            } else {
                exportNotes();
            }
            FlurryTracker.logEvent("export - archive");
        });
    }

    private void loadArchives() {
        // The directory scan and the new list run off the UI thread; the adapter and its list are
        // only touched on the UI thread.
        ThreadUtils.run(() -> {
            List<File> allFiles = FileUtils.getDirFileList(NoteExportUtils.exportPath, "zip");
            // With no zip files found, nothing is posted, and the list and adapter stay as they
            // were.
            if (allFiles != null && allFiles.size() > 0) {
                List<FileEntry> entries = new ArrayList<>();
                for (File f : allFiles) {
                    entries.add(new FileEntry(f));
                }
                if (entries.size() > 1) {
                    // Newest archives first
                    Collections.sort(entries, (a, b) -> {
                        Long timeStamp1 = a.lastModified;
                        Long timeStamp2 = b.lastModified;
                        return timeStamp2.compareTo(timeStamp1);
                    });
                }
                ThreadUtils.runOnUiThread(() -> {
                    archiveFiles.clear();
                    archiveFiles.addAll(entries);
                    // The adapter is created on the first load only; later loads reuse it and just
                    // refill archiveFiles.
                    if (archiveAdapter == null) {
                        archiveAdapter = new ExportDataAdapter(archiveFiles);
                        recyclerView.setAdapter(archiveAdapter);
                    }
                    // The listeners are set again on every load, replacing the previous ones.
                    archiveAdapter.setOnItemClickListener((position, itemView, fileEntry) -> {
                        if (archiveAdapter.isSelectedStatus()) {
                            // In selection mode a tap flips that entry's flag; once no entry is
                            // left selected, selection mode ends through clearSelection.
                            archiveFiles.get(position).selected = !archiveFiles.get(position).selected;
                            if (archiveAdapter.hasSelectItem()) {
                                deleteButton.setVisibility(View.VISIBLE);
                            } else {
                                clearSelection();
                            }
                            archiveAdapter.notifyItemChanged(position);
                        } else {
                            // Outside selection mode, a tap offers to share the tapped archive.
                            exportedFilePath = archiveFiles.get(position).file.getAbsolutePath();
                            showShareDialog();
                        }
                    });

                    archiveAdapter.setOnLongPressListener((position, itemView, fileEntry) -> {
                        // A long press only turns on selection mode; it does not select the
                        // pressed entry.
                        if (!archiveAdapter.isSelectedStatus()) {
                            archiveAdapter.setSelectedStatus(true);
                            archiveAdapter.notifyDataSetChanged();
                        }
                    });

                    archiveAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While entries are being selected, back ends selection mode instead of closing the
        // screen.
        if (archiveAdapter != null && archiveAdapter.isSelectedStatus()) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Unselects every entry, turns off selection mode and hides the delete button; the adapter
     * must already exist.
     */
    private void clearSelection() {
        for (FileEntry fileEntry : archiveFiles) {
            fileEntry.selected = false;
        }
        archiveAdapter.setSelectedStatus(false);
        deleteButton.setVisibility(View.GONE);
        archiveAdapter.notifyDataSetChanged();
    }

    private void exportNotes() {
        ThreadUtils.run(() -> {
            // Non-recycled notes are queried only when the cache is empty; otherwise the notes
            // from an earlier export are used.
            if (notes.size() == 0) {
                notes.addAll(NoteManager.getInstance().queryNotesWithRecycled(false));
            }
            if (notes.size() > 0) {
                ThreadUtils.runOnUiThread(() -> showProgressDialog());

                // The PIN code, when one is set, is passed as the export password; otherwise an
                // empty string is passed.
                String exportPassword = "";
                if (PinCodeUtils.hasPinCode()) {
                    exportPassword = PinCodeUtils.getPinCode();
                }
                // exportData runs on this background thread, and its return value replaces
                // exportedFilePath for the success dialog's share button.
                exportedFilePath = NoteExportUtils.exportData(this, notes, exportPassword, new NoteExportUtils.ExportCallback() {
                    @Override
                    public void onProgress(int percent) {
                        // The callbacks reach the dialog only through the UI thread, and they are
                        // skipped while no dialog has been built.
                        if (progressDialog != null) {
                            ThreadUtils.runOnUiThread(() -> progressDialog.updateProgress(percent));
                        }
                    }

                    @Override
                    public void onFinish(boolean isSuccess) {
                        if (progressDialog != null) {
                            ThreadUtils.runOnUiThread(() -> {
                                progressDialog.finishProgress(isSuccess);
                                // The list is rescanned after the dialog shows the result, so a
                                // new archive appears; this happens only when progressDialog
                                // exists.
                                loadArchives();
                            });
                        }
                    }
                });
            } else {
                // With no notes at all, only a toast is shown and no dialog opens.
                ThreadUtils.runOnUiThread(() -> ToastUtil.show(this, getString(R.string.no_data_to_archive), Toast.LENGTH_SHORT));
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = new ProcessingDialog.Builder(this).setConfirmListener(new ProcessingDialog.ConfirmListener() {
            @Override
            public void onSuccessConfirmClick() {
                // The success button shares the file whose path the export returned.
                DataExportActivity.this.shareExportedFile();
            }

            @Override
            public void onFailConfirmClick() {

            }
        }).setProcessResultListener(isSuccess -> {
        }).setDialogBtnClickListener(() -> {
        }).setProgressDuration(0L).setConfirmSuccessText(getString(R.string.archive_success_export), getString(R.string.txt_export)).setConfirmFailText(getString(R.string.archive_fail), "").setHideCancelButton(false).build();
        progressDialog.initAd("OCR_PROCESS");
        progressDialog.show();
        dialogStartTime = System.currentTimeMillis();
    }

    private void confirmDelete() {
        WarningDialog dialog = new WarningDialog(this);
        // Files are deleted only after the user confirms; cancel just closes the dialog.
        dialog.setContent(getString(R.string.delete_confirm_hint)).setCancel(getString(R.string.cancel_txt), view -> {
            dialog.dismiss();
        }).setConfirm(getString(R.string.confirm_txt), view -> {
            deleteSelected();
            dialog.dismiss();
        }).show();
        // This is logged when the dialog opens, whether or not anything is then deleted.
        FlurryTracker.logEvent("export - delete");
    }

    private void deleteSelected() {
        List<FileEntry> selectedFiles = new ArrayList<>();
        // Only selected entries whose file exists and is deleted are removed from the list;
        // entries that fail stay, and clearSelection then unselects them.
        for (FileEntry fileEntry : archiveFiles) {
            if (fileEntry.selected) {
                if (fileEntry.file.exists()) {
                    if (fileEntry.file.delete()) {
                        selectedFiles.add(fileEntry);
                    }
                }
            }
        }
        archiveFiles.removeAll(selectedFiles);
        clearSelection();
    }

    private void showShareDialog() {
        ExitDialog dialog = new ExitDialog(this);
        dialog.setContent(getString(R.string.export_file)).setCancel(getString(R.string.cancel_txt), view -> {
            dialog.dismiss();
        }).setConfirm(getString(R.string.txt_export), view -> {
            shareExportedFile();
            dialog.dismiss();
        }).show();
    }

    private void shareExportedFile() {
        // With no path set, this only logs; a failed share shows a toast, and the path is cleared
        // either way, so the next share needs a new one.
        if (exportedFilePath != null) {
            if (!ShareUtils.shareFile(this, exportedFilePath)) {
                ToastUtils.show(R.string.fail_to_send, Toast.LENGTH_SHORT);
            }
            exportedFilePath = null;
        }
        FlurryTracker.logEvent("export - send");
    }



    /**
     * Permissions asked for on export; isAllowPermissions checks the same two and needs both
     * granted.
     */
    String[] storagePermissions = new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};


    protected boolean isAllowPermissions() {
        String[] needPermissions = new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};
        return ContextCompat.checkSelfPermission(this, needPermissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, needPermissions[1]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Exports only when this screen's request code comes back and both permissions are now
        // granted; a denial does nothing.
        if (requestCode == 39513 && isAllowPermissions()) {
            exportNotes();
        }
    }
}
