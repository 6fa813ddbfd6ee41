/*
 * Draws one thin vertical line from the view's top down to lineHeight, at three quarters of the
 * display width, where SwipeStar centers its star. updateLine moves the lower end and redraws.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.stars;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;

/**
 * description：点星星时的线
 */
public class LineView extends View {

  private int lineX;
  private Paint paint;
  private int lineHeight = 0;

  public LineView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  public LineView(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    // Starts at 64dp, the same length SwipeStar gives the line at rest (54dp star y plus 10dp).
    lineHeight = DisplayUtils.dp2Px(64);
    paint = new Paint();
    paint.setStrokeWidth(1f);
    paint.setAntiAlias(true);
    paint.setColor(getResources().getColor(R.color.line_yellow));
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int width = wm.getDefaultDisplay().getWidth();
    // Taken from the display width, not the view's own width, so it matches SwipeStar's star
    // margin.
    lineX = width * 3 / 4;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawLine(lineX, 0f, lineX, lineHeight, paint);
  }

  public void updateLine(float y) {
    // Fractional y is truncated; invalidate schedules onDraw with the new end.
    this.lineHeight = (int) y;
    invalidate();
  }
}
