/*
 * Shows the stored labels in a list and lets the user add a new one from a text field.
 * onScreenInit wires the views and hands the shared labels list to the adapter, then updateData
 * fills that list from LabelRepository. saveLabel checks the trimmed input against the same list
 * before inserting, then refreshes it. The confirm button shows only while the input has focus,
 * and the caller can ask for the keyboard to open on entry.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.model.dao.Label;
import color.notes.note.pad.book.reminder.app.model.entity.LabelsUpdateEvent;
import color.notes.note.pad.book.reminder.app.ui.adapter.LabelEditAdapter;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;
import color.notes.note.pad.book.reminder.app.utils.ToastUtils;
import color.notes.note.pad.book.reminder.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddEditLabelActivity extends BaseActivity implements View.OnClickListener {
    private List<Label> labels;
    private LabelEditAdapter labelAdapter;
    private RecyclerView labelList;
    private EditText labelInput;

    /**
     * The flag is read back in onScreenInit under the same "isShowKeyBroad" key; with false the
     * input starts unfocused and no keyboard is forced.
     */
    public static void start(Context activity, boolean isShowKeyBroad) {
        Intent intent = new Intent(activity, AddEditLabelActivity.class);
        intent.putExtra("isShowKeyBroad", isShowKeyBroad);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_edit_label;
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle extras) {
        this.findViewById(R.id.iv_confirm).setOnClickListener(this);
        labelList = findViewById(R.id.rv_labels);
        labelInput = (EditText) getView(R.id.edt_label);
        // Whenever focus is cleared from the input, the confirm icon is hidden.
        labelInput.setOnFocusChangeListener((v, hasFocus) -> findViewById(R.id.iv_confirm).setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        labels = new ArrayList<>();
        // The adapter holds this same list instance, so updateData refills it in place instead of
        // replacing it.
        labelAdapter = new LabelEditAdapter(this, labels);
        labelList.setLayoutManager(new LinearLayoutManager(this));
        labelList.setAdapter(labelAdapter);
        updateData();
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.edit_lables_title);
        findViewById(R.id.iv_header_back).setOnClickListener(v -> onBackPressed());

        boolean isShow = getIntent().getBooleanExtra("isShowKeyBroad", false);
        if (!isShow) {
            labelInput.clearFocus();
        } else {
            labelInput.setFocusable(true);
            labelInput.setFocusableInTouchMode(true);
            labelInput.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reloads every label from the repository, in the order its query returns, and redraws all
     * rows.
     */
    protected void updateData() {
        labels.clear();
        labels.addAll(LabelRepository.getInstance().queryAllByLastModifyDateOrderDesc());
        labelAdapter.notifyDataSetChanged();
    }

    private void saveLabel() {
        // Leading and trailing blanks are dropped first, so input of only spaces counts as empty
        // and shows the hint toast.
        String labelText = StringUtils.trim(labelInput.getText().toString());
        if (TextUtils.isEmpty(labelText)) {
            ToastUtils.show(getString(R.string.lable_none_hint), Toast.LENGTH_SHORT);
        } else {
            Date date = new Date();
            Label label = new Label();
            label.setLabel(labelText);
            label.setCreateTime(date.getTime());
            // A fresh label gets one timestamp for both creation and last modification.
            label.setLastModifyTime(date.getTime());
            // The duplicate check runs against the labels currently loaded, using Label's equals;
            // on a match nothing is stored and a repetition hint is shown.
            if (!labels.contains(label)) {
                LabelRepository.getInstance().insert(label);
                // Lets subscribers on the default EventBus refresh their labels after the insert.
                EventBus.getDefault().post(new LabelsUpdateEvent());
                labelInput.clearFocus();
                labelInput.setText("");
                ToastUtils.show(getString(R.string.toast_save_success), Toast.LENGTH_SHORT);
                updateData();
                // Focus returns to the emptied field so another label can be typed at once, which
                // also shows the confirm icon again.
                labelInput.requestFocus();
            } else {
                ToastUtils.show(getString(R.string.label_repetition_hint), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm:
                saveLabel();
                break;
        }
    }
}
