/*
 * A camera preview surface that forces a 3:4 width-to-height size and turns single-finger taps
 * into touch-to-focus requests on its CameraController. Each touch event is first given to the
 * gesture and scale detectors, if they have been set from outside; then a down-to-up sequence in
 * which the finger moved no more than 10px counts as a tap. A tap asks the controller to focus at
 * that point and, for a back-facing camera, shows a focus indicator that is placed in the parent
 * view, centred on the tap and briefly shrunk before it hides.
 */
package color.notes.note.pad.book.reminder.app.ui.widget;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ocr.CameraController;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;

public class CameraSurfaceView extends SurfaceView {

    /**
     * All focus requests and the camera-facing query go through this controller.
     */
    CameraController cameraController = new CameraController();
    private int viewWidth;
    private int viewHeight;
    float downX;
    float downY;
    boolean moved;
    private View focusView;
    /**
     * A Handler made with no arguments is tied to the thread that creates the view; it is used to
     * put off parent changes and the animation start to a later message.
     */
    private Handler handler = new Handler();

    private float touchX;
    private float touchY;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private boolean safeToTouchFocus;

    private int focusRadius;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Half the 64dp indicator, so the indicator's centre sits on the tap.
        focusRadius = DeviceUtils.dp2Px(32);
    }

    public synchronized void initFocusIndex() {
        // The indicator is inflated without a parent and added to this view's parent by a posted
        // message, so the parent must be a ViewGroup. Because of that delay, on the first tap the
        // indicator has no layout params yet and is not shown.
        focusView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.touch_focus_view, null);
        handler.post(() -> {
            ViewGroup parent = (ViewGroup) getParent();
            // The check stops the same indicator from being added to the parent twice.
            if (parent.indexOfChild(focusView) == -1) {
                parent.addView(focusView);
            }

        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is forced to 4/3 of the width: a width of 1080 gives 360, then 1440. Both
        // values are kept so that tap positions can be mapped for focusing.
        float asp = ((float) width) / 3f;
        int height = (int) (4 * asp);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightSpec);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detectors see every event before the tap logic runs, and their results do not change
        // the value this method returns.
        if (scaleGestureDetector != null) {
            scaleGestureDetector.onTouchEvent(e);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(e);
        }
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() == 1) {
                    // moved is worked out again on each move, so a finger that drifts away and
                    // comes back within 10px of the down point still ends as a tap.
                    if (Math.abs(e.getX() - downX) > 10.0f || Math.abs(e.getY() - downY) > 10.0f) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (e.getPointerCount() == 1 && !moved) {
                    if (focusView == null) {
                        initFocusIndex();
                    }
                    touchX = e.getX();
                    touchY = e.getY();
                    cameraController.touchFocus((int) touchX, (int) touchY, viewWidth, viewHeight);
                    // The focus request is sent for any camera, but the indicator is shown only
                    // when the camera faces back.
                    setSafeToTouchFocus(cameraController.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK);

                    if (focusView != null && safeToTouchFocus) {
                        // The left and top margins put the indicator's top-left corner one radius
                        // up and to the left of the tap. The other two margins are 0 unless the
                        // tap is within about a radius of the right or bottom edge, in which case
                        // they go negative. Example with a width of 1080, a radius of 96 and x =
                        // 1050: 1080 − 1050 − 96 = −66, which is below 96, so the value passed is
                        // −66 − 96 = −162.
                        int marginRight = viewWidth - (int) touchX - focusRadius;
                        int marginLeft = marginRight < focusRadius ? marginRight - focusRadius : 0;
                        int marginBottom = viewHeight - (int) touchY - focusRadius;
                        int marginTop = marginBottom < focusRadius ? marginBottom - focusRadius : 0;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
                        if (params != null) {
                            params.setMargins((int) touchX - focusRadius, (int) touchY - focusRadius, marginLeft, marginTop);
                            focusView.setLayoutParams(params);
                            focusView.setVisibility(VISIBLE);
                            // The indicator shrinks to 75% about its centre over 500ms, and its
                            // listener hides it when the animation ends.
                            ScaleAnimation big2Small = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            big2Small.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    focusView.setVisibility(INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            big2Small.setDuration(500);
                            // The animation is started on the indicator's inner image through a
                            // posted message rather than at once.
                            handler.post(() -> {
                                View imageView = focusView.findViewById(R.id.camera_foucs_op);
                                imageView.startAnimation(big2Small);
                            });
                        }
                    }
                }
                break;

        }

        // Every touch is consumed, so the whole gesture stays with this view.
        return true;
    }

    public void setSafeToTouchFocus(boolean safeToTouchFocus) {
        this.safeToTouchFocus = safeToTouchFocus;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
        this.scaleGestureDetector = scaleGestureDetector;
    }
}
