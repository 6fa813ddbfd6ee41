/*
 * Note editor view that embeds clickable audio entries in its text and reports taps and long
 * presses on them to an EditTextListener. On touch-up, the touch point is mapped to a text offset
 * and the first ClickableSpan there is clicked. A long press whose selection encloses a
 * StringClickableSpan sends that span and the last touch-down point to the listener, and sets
 * longPressed. addAudio inserts spans whose click callback runs playAudio, which forwards to the
 * listener only while longPressed is false.
 */
package color.notes.note.pad.book.reminder.app.note.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import color.notes.note.pad.book.reminder.app.note.KeyboardHelper;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.note.NoteFiles;
import color.notes.note.pad.book.reminder.app.note.StringClickableSpan;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

public class NoteAppCompatEditText extends AppCompatEditText {
    /**
     * Optional receiver of touch, play and long-press events; every use checks it for null first.
     */
    private EditTextListener editListener;
    /**
     * View-relative point of the most recent ACTION_DOWN, kept because performLongClick gets no
     * MotionEvent of its own.
     */
    private float touchDownX = 0, touchDownY = 0;
    /**
     * Set true by a long press on an audio span and cleared only through setLongPress; while true,
     * playAudio forwards nothing.
     */
    private boolean longPressed;
    /**
     * Passed into each audio spannable so that a click on the span comes back through playAudio.
     */
    private StringClickableSpan.OnSpanClickListener audioPlayCallback = path -> playAudio(path);

    public NoteAppCompatEditText(Context context) {
        super(context, null);
    }

    public NoteAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Only logs the new selection, and only when debugging is enabled.
        if (DebugConfig.enabled) {
            Log.v("note-edit", "onSelectionChanged: " + ", start: " + selStart + ", end: " + selEnd + ", hasFocus: " + hasFocus() + ", im.isActive: " + KeyboardHelper.isIMActive(getContext(), this)
                    + ", isCursorVisible: " + isCursorVisible());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null){
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
                if (editListener != null) {
                    editListener.onTouchDown();
                }
            }
            Editable buffer = getText();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // View coordinates become layout coordinates by removing padding and adding
                // scroll, e.g. x 50 with left padding 16 and scrollX 0 gives 34.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range also returns spans that start or end exactly at off; only
                // the first one is clicked.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    link[0].onClick(this);
                }
            }
        }

        // The default handling always runs afterwards, so cursor placement and long-press
        // detection still happen.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        System.out.println("Long click");
        int start = getSelectionStart();
        int end = getSelectionEnd();
        System.out.println("start:" + start + ",end:" + end);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getText());
        StringClickableSpan[] spans = stringBuilder.getSpans(0, stringBuilder.length(), StringClickableSpan.class);
        if (spans != null) {
            for (int i = 0; i < spans.length; i++) {
                int spanStart = stringBuilder.getSpanStart(spans[i]);
                int spanEnd = stringBuilder.getSpanEnd(spans[i]);
                System.out.println("spanStart:" + spanStart + ",spanEnd:" + spanEnd);
                // A span counts only if it lies wholly inside the selection, e.g. selection 3 to
                // 13 matches span 5 to 10 but not 2 to 10; the first match wins.
                if (spanStart >= start && spanEnd <= end) {
                    System.out.println("Yes:" + touchDownX + "," + touchDownY);
                    // The keyboard is hidden and focus cleared before the listener is told, and
                    // true is returned so no default long-click handling follows.
                    hideKeyboardAndClearFocus();
                    if (editListener != null) {
                        editListener.onAudioLongClick(spanStart, spanEnd, touchDownX, touchDownY, spans[i].text);
                    }
                    longPressed = true;
                    FlurryTracker.logEvent("audio - span - longpress");
                    return true;
                }
            }
        }

        return super.performLongClick();
    }

    public void setLongPress(boolean longPressed) {
        this.longPressed = longPressed;
    }

    public void setOnEditTextListener(EditTextListener editTextListener) {
        editListener = editTextListener;
    }

    /**
     * Inserts an audio span, ten spaces and NoteFiles.prefix, then moves the cursor past the
     * prefix; any exception is printed and swallowed, possibly after a partial edit.
     */
    public void addAudio(Context context, String path, String durationText) {
        try {
            SpannableString spannableString = NoteFiles.createAudioSpannable(context, path, durationText, audioPlayCallback);
            Editable editable = getText();
            int currentPosition = getSelectionStart();
            // With the cursor just after an audio entry, a line separator is inserted at the
            // cursor and the new entry then goes to the end of the text.
            if (currentPosition > 0) {
                if (isAfterAudio(currentPosition)) {
                    editable.insert(currentPosition, NoteContentParser.lineSeparator);
                    editable = getText();
                    currentPosition = editable.length();
                }
            } else if (editable != null) {
                if (editable.length() == 0) {
                    currentPosition = 0;
                } else {
                    editable.insert(editable.length(), NoteContentParser.lineSeparator);
                    editable = getText();
                    currentPosition = editable.length();
                }
            }

            // Must equal the length of the padding string inserted below so that the prefix and
            // the cursor land right after the spaces.
            final int MARGIN = 10;
            int selectionEndPosition = 0;
            // Clamps the insertion point to the text length; a negative position leaves it at 0.
            if (currentPosition >= 0) {
                if (currentPosition > editable.length()) {
                    selectionEndPosition = editable.length();
                } else {
                    selectionEndPosition = currentPosition;
                }
            }

            // Insert the audio span, followed by padding spaces
            editable.insert(selectionEndPosition, spannableString);
            editable.insert(selectionEndPosition + spannableString.length(), "          ");
            // For example, a 5-char span inserted at 3 gives padding at 8 to 18, NoteFiles.prefix
            // inserted at 18, and the cursor set to 18 plus prefix's length.
            editable.insert(spannableString.length() + MARGIN + selectionEndPosition, NoteFiles.prefix);

            setText(editable);
            setSelection(selectionEndPosition + spannableString.length() + MARGIN + NoteFiles.prefix.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //judge whether the cursor position is after Audio
    private boolean isAfterAudio(int position) {
        if (getText() == null) {
            return false;
        }
        try {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getText());
            // The last span returned is taken as the one nearest the cursor; with no spans,
            // indexing it throws, and the catch makes the result false.
            StringClickableSpan[] spans = stringBuilder.getSpans(0, position, StringClickableSpan.class);
            if (spans != null) {
                int startPosition = stringBuilder.getSpanEnd(spans[spans.length - 1]);
                String sub = getText().toString();
                // The result is true when the cursor sits right at the span end, or when no
                // NoteFiles.prefix lies between the span end and the cursor.
                if (position == startPosition) {
                    return true;
                } else if (position > startPosition && !sub.substring(startPosition, position).contains(NoteFiles.prefix)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void playAudio(String path) {
        try {
            // A click that follows a long press is not forwarded until setLongPress(false) is
            // called.
            if (!longPressed && editListener != null) {
                editListener.onPlayAudio(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboardAndClearFocus() {
        try {
            // The keyboard is hidden for this view's window before focus is dropped; failures are
            // only printed.
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface EditTextListener {
        void onTouchDown();

        void onPlayAudio(String path);

        /**
         * spanStart and spanEnd locate the span in the text, x and y are the last touch-down
         * point, and text is the span's text field.
         */
        void onAudioLongClick(int spanStart, int spanEnd, float x, float y, String text);
    }
}
