/*
 * An ImageView whose width follows its height, capped by a size read from the squareSize
 * attribute; the offered width is never consulted when measuring.
 */
package color.notes.note.pad.book.reminder.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;

public class SquareImageView extends ImageView {

    /**
     * The cap in dp as returned by px2Dp. onMeasure truncates it to int before converting it back
     * to pixels, so any fractional part is dropped.
     */
    float size;
    public SquareImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        // The default 102 is in pixels, because getDimensionPixelSize returns pixels; the
        // one-argument constructor passes null attributes.
        size = ta.getDimensionPixelSize(R.styleable.SquareImageView_squareSize, 102);
        size = DeviceUtils.px2Dp(size);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // If the offered height exceeds dp2Px(size), both sides become an exact dp2Px(size).
        // Otherwise the height spec is used for both sides.
        if (MeasureSpec.getSize(heightMeasureSpec) > DeviceUtils.dp2Px((int) size)) {
            // For example, if the cap converts back to 300 px and 400 px of height is offered,
            // both sides become exactly 300.
            int dimension = MeasureSpec.makeMeasureSpec(DeviceUtils.dp2Px((int) size), MeasureSpec.EXACTLY);
            super.onMeasure(dimension, dimension);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
