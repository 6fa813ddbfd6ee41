/*
 * Builds a pull-star widget: a StarView centered on three quarters of the display width, 54dp from
 * the top, and a LineView drawn from the top to 10dp below the star's top edge. StarView reports
 * drags, taps and releases through the listener set in bindStarListener. Drags stretch the line,
 * and a release or tap runs an elastic ValueAnimator that brings star and line back to rest. Every
 * release also goes to the optional StateChangeListener, and taps and drag releases are logged to
 * Flurry.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.stars;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.DisplayUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

public class SwipeStar extends RelativeLayout {

  /**
   * Star's top margin and the y it springs back to, 54dp.
   */
  private int starRestY = 0;
  private int starTravel = 0;
  /**
   * 10dp (64dp minus 54dp) added to the star's y to get the line end, so the line is 64dp long at
   * rest.
   */
  private int lineOffset = 0;
  private StarView star;
  private LineView line;
  private StateChangeListener stateListener;
  private WindowManager windowManager;

  public SwipeStar(Context context) {
    super(context);
    setupViews(context, null, -1, -1);
  }

  public SwipeStar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews(context, attrs, -1, -1);
  }

  public SwipeStar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupViews(context, attrs, defStyle, -1);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP) public SwipeStar(Context context, AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setupViews(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * May stay unset; releases then only reach the animations and logging.
   */
  public void setOnStateChangeListener(StateChangeListener listener) {
    this.stateListener = listener;
  }

  private void setupViews(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    starTravel = DisplayUtils.dp2Px(64);
    starRestY = DisplayUtils.dp2Px(54);
    lineOffset = starTravel - starRestY;
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int width = windowManager.getDefaultDisplay().getWidth();

    star = new StarView(context);
    // The star gets a drawable and is added only when attrs is present and both style values are
    // -1, as the two-argument constructor passes.
    if (attrs != null && defStyle == -1 && defStyleRes == -1) {
      TypedArray a =
          context.obtainStyledAttributes(attrs, R.styleable.SwipeStar,
              defStyle, defStyleRes);
      Drawable drawable = a.getDrawable(R.styleable.SwipeStar_starDrawable);

      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      // Left margin centers the star on x = 3/4 width, the same x LineView uses; for a 1080px
      // display and a 120px drawable it is 810 - 60 = 750px.
      params.setMargins(width * 3 / 4 - drawable.getIntrinsicWidth() / 2, starRestY, 0, 0);
      star.setImageDrawable(drawable);
      addView(star, params);
      star.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_star));

      a.recycle();
    }

    // Added after the star, so it draws above it in child order.
    line = new LineView(context);
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    addView(line, params);
    // The star is created before this call in every constructor path, so the listener always has a
    // target even when it is not added to the layout.
    bindStarListener();
  }

  private void bindStarListener() {
    star.setStarTouchListener(new StarView.StarTouchListener() {
      @Override public void updateLine(float y) {
        line.updateLine(y);
      }

      // Runs on every ACTION_UP, whether the finger moved or not.
      @Override public void onStateChange() {
        if (stateListener != null) stateListener.onStateChange(true);
      }

      @Override public void moveStarBack() {
        moveButtonBack();
        // Same event name for both outcomes: value 2 for a drag release, 1 for a tap.
        FlurryTracker.logEvent("lock_screen - star", "2");
      }

      @Override public void clickStar() {
        clickButton();
        FlurryTracker.logEvent("lock_screen - star", "1");
      }
    });
  }

  public void moveButtonBack() {
    // Starts from wherever the drag left the star and ends at the 54dp rest y.
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(star.getY(), starRestY);
    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    valueAnimator.addUpdateListener(animation -> {
      float value = (Float) animation.getAnimatedValue();
      star.setY(value);
      // Keeps the line end 10dp below the star's top at every frame.
      line.updateLine(value + lineOffset);
    });
    // Period 0.3 makes the star pass its rest y and bounce a few times before settling within the
    // 1000ms run.
    valueAnimator.setInterpolator(new ElasticOutInterpolator(0.3f));
    valueAnimator.setDuration(1000);
    valueAnimator.start();
  }

  public void clickButton() {
    // A tap first drops the star 25dp below where it is, e.g. from 54dp to 79dp at rest, then
    // springs it back.
    ValueAnimator valueAnimator =
        ValueAnimator.ofFloat(star.getY() + DisplayUtils.dp2Px(25), starRestY);
    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    valueAnimator.addUpdateListener(animation -> {
      float value = (Float) animation.getAnimatedValue();
      star.setY(value);
      line.updateLine(value + lineOffset);
    });
    valueAnimator.setInterpolator(new ElasticOutInterpolator(0.3f));
    valueAnimator.setDuration(1000);
    valueAnimator.start();
  }

  /**
   * Exposes the StarView as a plain ImageView.
   */
  public ImageView getSwipeStar() {
    return star;
  }
}
