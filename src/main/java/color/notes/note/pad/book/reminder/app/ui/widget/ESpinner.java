/*
 * A spinner that reports a selection even when the user picks the item that is already selected.
 * Every constructor uses reflection to install an internal item-click listener on Spinner. On each
 * click, that listener resets AdapterView's stored previous selection to INVALID_POSITION. The
 * later comparison of the current and previous selection therefore sees a change and notifies the
 * selection listener again.
 */
package color.notes.note.pad.book.reminder.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ESpinner extends AppCompatSpinner {

    public ESpinner(Context context) {
        super(context);
        hookItemClick();
    }

    public ESpinner(Context context, int mode) {
        super(context, mode);
        hookItemClick();
    }

    public ESpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        hookItemClick();
    }

    public ESpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hookItemClick();
    }

    public ESpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        hookItemClick();
    }

    public ESpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
        hookItemClick();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hookItemClick() {
        try {

            // setOnItemClickListenerInt is not public, so it is looked up on Spinner and made
            // accessible. If the lookup or the call fails, the stack trace is printed and the
            // spinner keeps its normal behaviour.
            Method method = Spinner.class.getDeclaredMethod("setOnItemClickListenerInt", AdapterView.OnItemClickListener.class);
            method.setAccessible(true);
            method.invoke(ESpinner.this, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // mOldSelectedPosition is declared on AdapterView, so the field is looked
                        // up on that class, not on the runtime class.
                        Field field = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                        field.setAccessible(true);
                        field.setInt(ESpinner.this, AdapterView.INVALID_POSITION);
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
