/*
 * Shows the camera preview as a GL surface sized to a 3:4 portrait frame and turns taps on it into
 * focus requests. onTouchEvent sends every event to CameraHolder.postScaleEvent, tracks downX,
 * downY and moved across events to tell a tap from a drag, and on a tap calls
 * CameraHolder.touchFocus. Once setSafeToTouchFocus(true) is set, a lazily inflated indicator is
 * placed at the tap and shrunk for half a second, then hidden.
 */
package color.notes.note.pad.book.reminder.app.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.camera.CameraHolder;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;

public class LionCameraSurface extends GLSurfaceView {
    private Handler handler = new Handler();
    private float touchX, touchY;
    private int focusSize, screenWidth, screenHeight;
    private View focusView;
    protected LionCameraSurface.ScaleType scaleType;
    /**
     * Gates only the indicator; touchFocus is requested on every tap whatever this holds.
     */
    private boolean safeToTouchFocus = false;
    /**
     * Position of the last ACTION_DOWN; moved turns true when a single-pointer move strays more
     * than 10 px from it.
     */
    float downX = 0;
    float downY = 0;
    boolean moved = false;

    /**
     * Only the attribute constructor runs initView, so with this one screenWidth, screenHeight and
     * focusSize stay 0.
     */
    public LionCameraSurface(Context context) {
        super(context, null);
        this.scaleType = LionCameraSurface.ScaleType.FIT_XY;
    }

    public LionCameraSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleType = ScaleType.FIT_XY;
        this.initView(context);
    }

    private void initView(Context context) {
        this.getHolder().addCallback(this);
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Runs after the constructor's FIT_XY assignment, so views built from attributes end with
        // CENTER_CROP.
        this.scaleType = ScaleType.CENTER_CROP;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.focusSize = DeviceUtils.dp2Px(32);
    }

    /**
     * Inflates a new indicator on each call and, on a later handler turn, adds it to the parent
     * unless it is already there; the parent must be a ViewGroup.
     */
    public synchronized void initFocusIndex() {
        focusView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.touch_focus_view, null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(((ViewGroup) getParent()).indexOfChild(focusView) == -1) {
                    ((ViewGroup) getParent()).addView(focusView);
                }
            }
        });
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int originalWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height is four thirds of the given width, so 1080 wide gives 1440 tall, forced with
        // EXACTLY whatever height the parent offered.
        final int height = (int) (originalWidthSize / 3.0f * 4.0f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarded before the switch so scale handling sees every event, including those of
        // multi-finger gestures.
        CameraHolder.postScaleEvent(getContext(), event);
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                if(event.getPointerCount() != 1)
                    break;
                if(!moved) {
                    if(null == focusView)
                        initFocusIndex();
                    touchX = event.getX();
                    touchY = event.getY();
                    CameraHolder.touchFocus((int) touchX, (int) touchY, screenWidth, screenHeight);
                    if(focusView != null && safeToTouchFocus) {
                        int rightMargin = 0;
                        // With screenWidth 1080, focusSize 96 and a tap at x 1000, hMargin is -16,
                        // below focusSize, so rightMargin becomes -112; taps farther left leave it
                        // 0. The bottom margin follows the same rule.
                        int hMargin = screenWidth - (int) touchX - focusSize;
                        if(hMargin < focusSize) {
                            hMargin = hMargin - focusSize;
                            rightMargin = hMargin;
                        }
                        int bottomMargin = 0;
                        int vMargin = screenHeight - (int) touchY - focusSize;
                        if(vMargin < focusSize) {
                            vMargin = vMargin - focusSize;
                            bottomMargin = vMargin;
                        }

                        // An inflated view gets params only from the posted addView, so when it
                        // was inflated during this same tap they are still null and no indicator
                        // shows; the cast needs the parent to supply RelativeLayout params.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
                        if(null != layoutParams) {
                            layoutParams.setMargins((int) touchX - focusSize, (int) touchY - focusSize, rightMargin, bottomMargin);
                            focusView.setLayoutParams(layoutParams);
                            focusView.setVisibility(VISIBLE);

                            // Shrinks from full to three quarters size about its centre; the end
                            // listener then hides the whole indicator.
                            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            sa.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    focusView.setVisibility(INVISIBLE);
                                }
                            });
                            sa.setDuration(500);
                            handler.post(() -> {
                                focusView.findViewById(R.id.camera_foucs_op).startAnimation(sa);
                            });
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount() != 1)
                    break;
                // Re-evaluated on each move, so a finger that drifts back within 10 px of the down
                // point counts as a tap again.
                if(Math.abs(event.getX() - downX) > 10
                        || Math.abs(event.getY() - downY) > 10) {
                    moved = true;
                } else {
                    moved = false;
                }

                break;
            default:
                break;
        }
        // Consuming every event keeps later move and up events coming to this view.
        return true;
    }

    public static enum ScaleType {
        CENTER_INSIDE,
        CENTER_CROP,
        FIT_XY;
    }

    public void setSafeToTouchFocus(boolean safeToTouchFocus) {
        this.safeToTouchFocus = safeToTouchFocus;
    }
}
