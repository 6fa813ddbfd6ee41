package color.notes.note.pad.book.reminder.app.ui.widget.stars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;

/**
 * description：星星view
 */
public class StarView extends ImageView {

  StarTouchListener listener;
  private int starSize = 0;
  private int maxDistance = 0;
  private int baseOffset = 0;
  private int maxY = 700;
  private float downX = 0;
  private float downY = 0;
  private boolean moved = false;
  private float pendingY = 0f;
  private float lastY = 0f;

  public StarView(Context context) {
    super(context);
    init();
  }

  public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    maxDistance = DisplayUtils.dp2Px(64);
    starSize = DisplayUtils.dp2Px(54);
    // The gap between travel and star size: 64dp - 54dp = 10dp.
    baseOffset = maxDistance - starSize;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        // The listener must be set before any touch arrives. onStateChange fires on every release,
        // before the move-back or click handling.
        listener.onStateChange();
        if (moved) {
          listener.moveStarBack();
          return true;
        }

        // Register click only if the finger has not moved.
        listener.clickStar();
        return true;
      case MotionEvent.ACTION_CANCEL:
        return true;
      case MotionEvent.ACTION_MOVE:
        // Screen (raw) y: the view's own y shifts as it is translated, so only the raw y follows
        // the finger.
        float currentMoveY = event.getRawY() - lastY;
        float diffY = event.getRawY() - downY;
        // The star and line follow the finger only while its y lies strictly between 0 and maxY
        // (700 px) in view coordinates.
        if (event.getY() > 0 && event.getY() < maxY) {
          setTranslationY(getTranslationY() + currentMoveY);
          // Line end = the star's rest y (54dp) plus the drag distance plus 10dp, as SwipeStar
          // draws it at rest and when springing back.
          listener.updateLine(diffY + starSize + baseOffset);
        }

        float distanceX = Math.abs(event.getX() - downX);
        float distance = Math.abs(event.getRawY() - downY);
        // A 10 px threshold on either axis marks the gesture as a drag, and it stays marked until
        // the next ACTION_DOWN.
        if (distanceX > 10f || distance > 10f) {
          moved = true;
        }
        lastY = event.getRawY();
        return true;

      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = event.getRawY();
        lastY = event.getRawY();
        moved = false;
        // Returning false for a touch below the star's bottom edge means this view gets no further
        // events for that gesture.
        return !TouchHelper.isTouchOutsideInitialPosition(event, StarView.this);
    }
    return false;
  }

  public void setStarTouchListener(StarTouchListener listener) {
    this.listener = listener;
  }

  public interface StarTouchListener {
    void onStateChange();

    void moveStarBack();

    void clickStar();

    void updateLine(float y);
  }
}
