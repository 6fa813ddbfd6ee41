/*
 * Edits a drawing note whose content is text holding <img>path</img> markers. An existing note's
 * content is parsed into a spannable in which each marker becomes an image span plus a tap span
 * that reopens DrawingFragment. A note without an image opens the drawing fragment at once.
 * handWritingCallback takes the saved image path, puts that image in place of the content and
 * hides the fragment's container. Back while the container is visible saves the drawing instead of
 * leaving. Write storage permission is requested at start, and the activity finishes if it is
 * refused.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.db.LabelRepository;
import color.notes.note.pad.book.reminder.app.db.NoteManager;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.note.NoteFiles;
import color.notes.note.pad.book.reminder.app.ui.fragment.DrawingFragment;
import color.notes.note.pad.book.reminder.app.utils.DateFormatUtils;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.ToastUtil;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.thread.ThreadUtils;

import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEditDrawingActivity extends BaseNoteActivity implements
		View.OnClickListener{

	private View fragmentContainer;
	private DrawingFragment handWritingFragment;

	private AppCompatEditText titleEdit;
	private AppCompatEditText contentEdit;


	public static void start(Context context, long id, long labelId) {
		Intent starter = new Intent(context, AddEditDrawingActivity.class);
		starter.putExtra("noteId", id);
		starter.putExtra("labelId",labelId);
		context.startActivity(starter);
	}

	@Override
	public boolean isAutoSave() {
		return true;
	}

	@Override
	protected void init() {
		// -1 means no note id was passed, so note stays unset and the screen starts a new drawing.
		long id = getIntent().getLongExtra("noteId",-1L);
		if (id!=-1L){
			note = NoteManager.getInstance().queryUniqueByKey(id);
		}

		fragmentContainer = findViewById(R.id.fragment_container);
		titleEdit = findViewById(R.id.edt_title);
		contentEdit = findViewById(R.id.edt_content);
		// makes the clickable spans in the content respond to taps
		contentEdit.setMovementMethod(LinkMovementMethod.getInstance());
		// Drawing notes use the white theme color whether they are new or existing.
		if(note != null) {
			titleEdit.setText(note.getTitle());
			loadContent();
			color = getResources().getColor(R.color.note_theme_white);
			getView(R.id.iv_trash).setVisibility(View.VISIBLE);
			titleEdit.clearFocus();
		}
		else {
			color=getResources().getColor(R.color.note_theme_white);
			getView(R.id.iv_trash).setVisibility(View.GONE);
			contentEdit.setFocusable(false);
            contentEdit.setFocusableInTouchMode(false);
		}
		// Both branches end with the content field unfocusable, so it cannot be typed into
		// directly.
		contentEdit.clearFocus();
        contentEdit.setFocusable(false);
        contentEdit.setFocusableInTouchMode(false);

		long labelId=getIntent().getLongExtra("labelId",-1L);
		if (labelId!=-1L){
			label=LabelRepository.getInstance().queryById(labelId);
		}

		String date = note != null ?
				DateFormatUtils.getDateTimeFormat(note.getCreateDate()) :
				DateFormatUtils.getCurrentTimeFormat();
		((TextView) getView(R.id.tv_date)).setText(date);

		((ImageView) getView(R.id.iv_palette)).setImageResource(R.drawable.ic_paint_gray1);

		bindClickListeners();
		// The fragment object is always created so palette taps and image taps can show it later.
		// It is added right away only when the note has no image yet.
		handWritingFragment = new DrawingFragment();
		if(!hasHandWritingImage()) {
			showHandWritingFragment();
		}

		// Posted to the UI thread and handled in onRequestPermissionsResult under request code
		// 1239, which must match the code checked there.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!hasStoragePermission()){
					String[] perms = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
					ActivityCompat.requestPermissions(
							AddEditDrawingActivity.this,
							perms,
							1239
					);
				}
			}
		});
	}

	private void loadContent() {
		// Posted so parsing runs after layout, when getWidth reports the real width that the image
		// spans are sized to.
		contentEdit.post(this::invokeParseContent);
	}

	/**
	 * Any exception, such as a missing image file, leaves the content field without the parsed
	 * text.
	 */
	private void invokeParseContent() {
		try {
			if(contentEdit != null) {
                contentEdit.setText(parseContent(this, note.getContent(), contentEdit.getWidth()));
			}
		}
		catch (Exception e) {

		}
	}

	private void bindClickListeners() {
		getView(R.id.iv_confirm).setOnClickListener(this);
		getView(R.id.iv_back).setOnClickListener(this);
		getView(R.id.iv_palette).setOnClickListener(this);
		getView(R.id.iv_label).setOnClickListener(this);
		getView(R.id.iv_trash).setOnClickListener(this);
		getView(R.id.iv_reminder).setOnClickListener(this);
		getView(R.id.iv_share).setOnClickListener(this);
		getView(R.id.iv_mark).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected int getType() {
		return 3;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_edit_write;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.iv_palette:
			    // The palette button here reopens the drawing fragment rather than a color
			    // chooser.
			    showHandWritingFragment();
                break;
			case R.id.iv_confirm:
				try {
					if (insertOrUpdateNote()){
						onBackPressed();
					}
				}catch (Exception ex){
					ex.printStackTrace();
					onBackPressed();
				}
				break;
			case R.id.iv_reminder:
				showReminderSettingDialog();
				break;
			case R.id.iv_label:
				showLabelDialog();
				break;
			case R.id.iv_trash:
				showDeleteConfirmDialog(getString(R.string.delete_confirm_hint));
				break;
			case R.id.iv_share:
				shareWithImage();
				break;
			case R.id.iv_mark:
                switchMark();
                break;
		}
	}

	@Override
	protected String getNoteTitle() {
		return titleEdit.getText().toString();
	}

	@Override
	protected String getContent() {
		// Content is read back from the editable, image spans included, through NoteContentParser.
		return NoteContentParser.getDrawNormalText(contentEdit.getText());
	}

	private boolean hasHandWritingImage() {
		// True only when an existing note's content yields a first image path.
		return note!=null&&NoteContentParser.firstImagePath(note)!=null;
	}

	/**
	 * Get imgPath
	 */
	public String getFilePath() {
		return note != null ? NoteContentParser.firstImagePath(note) : null;
	}

	private void showHandWritingFragment() {
		fragmentContainer.setVisibility(View.VISIBLE);
		FragmentManager fm = getSupportFragmentManager();
		// The tag check keeps a second tap from adding another copy. When the fragment is already
		// added, only the container is made visible again. commitAllowingStateLoss lets the add go
		// through even after state has been saved.
		if(fm.findFragmentByTag("HandWritingFragment") == null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_container, handWritingFragment, "HandWritingFragment");
			ft.commitAllowingStateLoss();
		}
	}

	private void hideHandWritingFragment() {
		// Only the container is hidden. The fragment stays added, so showing it again needs no new
		// transaction.
		fragmentContainer.setVisibility(View.GONE);
	}

	//ADD Image
	private void insertImage(String filePath) {
		try {
			// An empty or null path is ignored, and any failure while building or inserting the
			// span is swallowed.
			if(!TextUtils.isEmpty(filePath)) {
				SpannableString ss = createImageSS(this, filePath, contentEdit.getWidth());
				Editable text = contentEdit.getText();
				// Clearing first means the new image replaces all existing content instead of
				// being added beside it.
				text.clear();
				int selectionIndex = getCursorPosition();
				text.insert(selectionIndex, ss);
				contentEdit.setText(text);
				//setSelection will invoke onSelectionChanged(int selStart, int selEnd)
				contentEdit.setSelection(ss.length() + selectionIndex);
			}
		}
		catch (Exception e) {

		}
	}

	private int getCursorPosition() {
		// getSelectionStart is negative when there is no selection, and the end of the text is
		// used in that case.
		int index = contentEdit.getSelectionStart();
		return index >= 0 ? index : contentEdit.length();
	}

	public SpannableString createImageSS(Context context, String filePath, int width) {
		SpannableString ss = null;
		try {
			// The path text itself carries the spans. If the image file is not found, the path is
			// returned as plain text with no spans.
			ss = new SpannableString(filePath);
			ss.setSpan(NoteFiles.createImageSpan(context, filePath, width), 0, filePath.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new HandWritingSpan(), 0, filePath.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}catch (FileNotFoundException ex){

		}

		return ss;
	}

	//handWriting image finished
	public void handWritingCallback(String imagePath) {
		if (DebugConfig.enabled) {
			Log.v("hand-write", "手写字保存path--->" + imagePath);
		}
		insertImage(imagePath);
		hideHandWritingFragment();
	}

	/**
	 * Converts stored text into display text by replacing each <img>path</img> with the bare path
	 * spanned as an image and a tap target. For "a<img>p</img>b", "a" is copied, then "p" is
	 * appended with spans over [1, 2), then the tail "b" gives "apb". A missing image file makes
	 * createImageSpan throw FileNotFoundException out of this method.
	 */
	public SpannableStringBuilder parseContent(Context context, String text, int width)
			throws FileNotFoundException {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int index = 0;
		int len = text.length();
		// The lazy .*? stops each match at the nearest closing tag, so two images in a row become
		// two matches rather than one.
		Pattern pat = Pattern.compile("<img>.*?</img>");
		Matcher mat = pat.matcher(text);
		while(mat.find()) {
			String match = mat.group();
			int start = text.indexOf(match);
			int end = start + match.length();
			if(index < start) {
				ssb.append(text.substring(index, start));
			}
			// Strips the opening and closing tags, leaving only the path between them.
			String path = match.substring("<img>".length(), match.length() - "</img>".length());
			int offset = ssb.length();
			ssb.append(path);
			ssb.setSpan(NoteFiles.createImageSpan(context, path, width),
					offset, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new HandWritingSpan(), offset, ssb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = end;
		}
		// Copies any text after the last image, or the whole text when there are no images.
		if(index < len) {
			ssb.append(text.substring(index, text.length()));
		}
		return ssb;
	}

	/**
	 * Tapping an image in the content reopens the drawing fragment and logs an analytics event.
	 */
	private class HandWritingSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			showHandWritingFragment();
			FlurryTracker.logEvent("drawing - click - again");
		}
	}

	@Override
	public void onBackPressed() {
		// While drawing, back asks the fragment to save instead of leaving the screen. Back closes
		// the activity only when the container is hidden.
		if(fragmentContainer.getVisibility() == View.VISIBLE) {
			if(handWritingFragment != null)
				handWritingFragment.save();
		}
		else {
			super.onBackPressed();
		}
	}

	private boolean hasStoragePermission(){
		String[] perms = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		return ContextCompat.checkSelfPermission(this,perms[0])== PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only answers to the request made in init are handled. A refusal shows a toast and closes
		// the editor.
		if (requestCode==1239){
			if (hasStoragePermission()){
				if (DebugConfig.enabled) {
					Log.d("tag-permission","授权存储权限");
				}
			}else {
				if (DebugConfig.enabled) {
					Log.d("tag-permission","未授权存储权限");
				}
				ToastUtil.show(getResources().getString(R.string.need_permission), Toast.LENGTH_SHORT);
				finish();
			}
		}
	}
}
