/*
 * A FrameLayout that slides vertically between collapsed, where only collapsedHeight pixels show
 * at its bottom, and fully open. One progress value from 0 to 1 drives everything: updateProgress
 * turns it into a translation, adds any translation set from outside, and reports open, close and
 * progress to an optional listener. The sheet's own touch listener turns drags into progress and,
 * on release, snaps open or closed with a ValueAnimator; short taps go to the child under the
 * finger or to the sheet's click listener. toggle animates to the opposite end.
 */
package color.notes.note.pad.book.reminder.app.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import color.notes.note.pad.book.reminder.app.R;

public class BottomSheetLayout extends FrameLayout {

	/**
	 * The number of pixels that stay on screen when progress is 0; the sheet travels its height
	 * minus this value.
	 */
	private int collapsedHeight = 0;

	// Initially hidden
	private float progress = 0f;

	/**
	 * Set on every single-finger down: true when the sheet was less than half open. It selects the
	 * drag formula in onDrag and, through openBias, the snap threshold.
	 */
	private boolean expandOnRelease = true;
	private float slideOffset = 0;
	/**
	 * The translation asked for through setTranslationY, kept apart from slideOffset so that the
	 * two can be added together.
	 */
	private float translationOffset = 0f;
	private boolean openBias = false;

	private OnClickListener clickListener = null;
	private ValueAnimator animator;
	/**
	 * Time in ms for a full open or close; each animation is scaled down by how far it still has
	 * to travel.
	 */
	long animDuration = 300;
	private boolean touchActive = false;

	private SheetTouchListener touchListener = new SheetTouchListener(true);

	private SheetProgressListener progressListener = null;
	private boolean isOpen = false;

	public BottomSheetLayout(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public BottomSheetLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public BottomSheetLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is stored here and called only by the sheet's own tap detection, through
		// onClick.
		clickListener = l;
	}

	public void setOnProgressListener(SheetProgressListener listener) {
		progressListener = listener;
	}

	@Override
	public void setTranslationY(float translationY) {
		translationOffset = translationY;
		// An outside translation shifts the sheet without losing the current slide position,
		// because both offsets are always applied together.
		super.setTranslationY(slideOffset + translationOffset);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetLayout);
			this.collapsedHeight = ta.getDimensionPixelSize(R.styleable.BottomSheetLayout_collapsedHeight, 0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				setMinimumHeight(Math.max(getMinimumHeight(), this.collapsedHeight));
			ta.recycle();
		}

		this.animator = ValueAnimator.ofFloat(0f, 1f);
		setOnTouchListener(touchListener);

		// Collapse the sheet when this view gets its first layout run so
		// that getHeight returns a useful value.
		if (getHeight() == 0) {
			addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// The listener removes itself first, so the sheet is collapsed once, on the
					// first layout, when getHeight is meaningful.
					removeOnLayoutChangeListener(this);
					updateProgress(0f);
				}
			});
		} else {
			updateProgress(0f);
		}
	}

	private void updateProgress(final float progress) {
		this.progress = progress;
		// Example: with a height of 600 and a collapsedHeight of 100, progress 0 gives an offset
		// of 500 so 100px show, 0.5 gives 250, and 1 gives 0, fully open.
		this.slideOffset = (this.getHeight() - this.collapsedHeight) * (1f - progress);
		super.setTranslationY(this.slideOffset + this.translationOffset);

		if (progressListener != null) {
			// onClosed and onOpened fire only when the sheet reaches 0 or 1 from the other state.
			// onOpenStart fires on every update at 0 while the sheet is closed, including the
			// first collapse after layout. onProgress fires on every call.
			if (progress == 0 && isOpen) {
				isOpen = false;
				progressListener.onClosed();
			} else if (progress == 1 && !isOpen) {
				isOpen = true;
				progressListener.onOpened();
			} else if (progress == 0 && !isOpen) {
				progressListener.onOpenStart();
			}
			progressListener.onProgress(progress);
		}
	}

	public int getHiddenHeight() {
		return getHeight() - collapsedHeight;
	}

	/**
	 * Progress is worked out from the drag's start point, not added to the previous value.
	 * Example: with 500px of travel, a sheet closed at the start and a finger moved 200px up,
	 * progress is 200/500 = 0.4; with a sheet open at the start and a finger moved 100px down, it
	 * is 1 − 100/500 = 0.8.
	 */
	private void onDrag(float rawY, float newY) {
		float newProgress = progress;
		float dragOffset = newY - rawY;
		float touchTravel = getHeight() - collapsedHeight;
		if (!expandOnRelease) {
			openBias = false;
			newProgress = Math.max(0, 1f - (dragOffset / touchTravel));
		} else if (expandOnRelease) {
			openBias = true;
			newProgress = Math.min(1f, (-dragOffset / touchTravel));
		}
		updateProgress(Math.max(0, Math.min(1f, newProgress)));
	}

	private void animateToSnap() {
		if (this.animator.isRunning()) {
			this.animator.cancel();
		}

		long duration;
		// When opening, passing 0.2 is enough to snap open; when closing, dropping to 0.8 or below
		// snaps shut. So a drag of more than 20% of the travel in either direction completes the
		// move.
		float snapValue = (openBias) ? .2f : .8f;
		if (progress > snapValue) {
			// The time is proportional to the distance left: snapping open from 0.7 takes 300 ×
			// 0.3 = 90ms, and snapping shut from 0.3 takes 90ms too.
			duration = (long) (animDuration * (1f - progress));
			animator = ValueAnimator.ofFloat(progress, 1f);
		} else {
			duration = (long) (animDuration * (progress));
			animator = ValueAnimator.ofFloat(progress, 0f);
		}

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				updateProgress((Float) animation.getAnimatedValue());
			}
		});

		this.animator.setDuration(duration);
		this.animator.start();
	}

	public void toggle() {
		// Any snap animation still running is cancelled first so that two animators never drive
		// progress at once.
		if (this.animator.isRunning()) {
			this.animator.cancel();
		}

		long duration;
		// A sheet more than half open animates shut and any other animates open; from 0.8, closing
		// takes 300 × 0.8 = 240ms.
		if (progress > .5) {
			duration = (long) (animDuration * (progress));
			animator = ValueAnimator.ofFloat(progress, 0f);

		} else {
			duration = (long) (animDuration * (1f - progress));
			animator = ValueAnimator.ofFloat(progress, 1f);
		}

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				updateProgress((Float) animation.getAnimatedValue());
			}
		});

		this.animator.setDuration(duration);
		this.animator.start();
	}

	public boolean isExpand() {
		return progress == 1;
	}

	public float getProgress() {
		return progress;
	}

	private boolean dispatchClickAt(float x, float y) {
		return dispatchClickToChildren(x, y, this, 0);
	}

	private boolean dispatchClickToChildren(float x, float y, ViewGroup group, int depth) {
		// Children are searched from last to first, which means topmost first, and groups are
		// searched recursively with the point shifted into the child's own coordinates. The first
		// child whose performClick returns true ends the search.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View v = group.getChildAt(i);
			if (isPointInside(x, y, v)) {
				if (v instanceof ViewGroup
						&& dispatchClickToChildren(x - v.getLeft(), y - v.getTop(), (ViewGroup) v, depth + 1))
					return true;
				else if (v.performClick()) {
					return true;
				}
			}
		}
		return this.performClick();
	}

	private boolean isPointInside(float x, float y, View v) {
		// The test uses the child's bounds in its parent's coordinates and includes the edges.
		return ((v.getLeft() <= x) && (v.getRight() >= x) && (v.getTop() <= y) && (v.getBottom() >= y));
	}

	public void setCollapsedHeight(int collapsedHeight) {
		// The new value is not applied at once; the translation changes only on the next call to
		// updateProgress.
		this.collapsedHeight = collapsedHeight;
	}

	private void onClick() {
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}

	/**
	 * Handles drags and taps on the sheet.
	 */
	private class SheetTouchListener implements OnTouchListener {
		private boolean clickable = false;
		/**
		 * A release counts as a tap only if the finger moved at most 200 raw pixels on each axis
		 * and no more than 400ms passed since the down event.
		 */
		private long slop = 200;
		private float downX = 0;
		private float downY = 0;
		private double downTime = 0;

		public SheetTouchListener(boolean makeClickable) {
			this.clickable = makeClickable;
		}

		@Override
		public boolean onTouch(View view, MotionEvent e) {
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (e.getPointerCount() == 1) {
						downX = e.getRawX();
						downY = e.getRawY();
						downTime = System.currentTimeMillis();
						// The drag direction is fixed at touch-down, from which side of halfway
						// the sheet is on.
						expandOnRelease = (progress < .5);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float newY = e.getRawY();
					onDrag(downY, newY);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					float upX = e.getRawX();
					float upY = e.getRawY();

					if (isTap(downX, upX, downY, upY, System.currentTimeMillis())) {
						// A child's click, or the sheet's own, ends the gesture without snapping.
						if (dispatchClickAt(e.getX(), e.getY())) { // a child captured the click
							break;
						} else if (this.clickable && clickListener != null) {
							onClick();
							break;
						}
					}
					// Reached after a drag, or after a tap that nothing handled when the sheet is
					// not clickable or has no listener; the sheet then settles at 0 or 1.
					animateToSnap();
					break;
				default:
					break;
			}
			// Every event is consumed, which is what lets this listener keep receiving the move
			// and up events of a gesture.
			return true;
		}

		private boolean isTap(float downX, float upX, float downY, float upY, long upTime) {

			float diffX = Math.abs(downX - upX);
			float diffY = Math.abs(downY - upY);
			double diffTime = Math.abs(this.downTime - upTime);
			return !(diffX > slop || diffY > slop || diffTime > 400);
		}
	}

	public interface SheetProgressListener {
		public void onOpenStart();

		public void onOpened();

		public void onProgress(float progress);

		public void onClosed();
	}
}
