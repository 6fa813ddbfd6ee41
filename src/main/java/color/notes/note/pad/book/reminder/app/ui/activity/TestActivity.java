/*
 * Shows an edit field holding "hello, world" with a strikethrough over the single character at
 * index 4, the first "o", since the span runs from 4 up to but not including 5; clicks do nothing.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;

import color.notes.note.pad.book.reminder.app.R;

public class TestActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setupStrikethroughText();
    }

    private void setupStrikethroughText() {
        SpannableString spannableString = new SpannableString("hello, world");
        spannableString.setSpan(new StrikethroughSpan(), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((AppCompatEditText) findViewById(R.id.edt_content)).setText(spannableString);
    }

    @Override
    public void onClick(View view) {
    }
}
