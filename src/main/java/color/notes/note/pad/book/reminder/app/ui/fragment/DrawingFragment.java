/*
 * Runs a freehand drawing screen. It connects tool buttons and three rows of seven pickers (pen
 * size, pen color and eraser size) to a HandWritingView. The chosen widths, color and pen or
 * eraser mode are kept in fields. onScreenInit first finds every view and marks item 1 of each row
 * as selected, then registers this fragment as the click listener for all of them. Each picker tap
 * updates its row's highlight, stores the new value and calls refreshPaint, which sends either the
 * eraser width or the pen width to the canvas depending on isErasing. Canvas events come back
 * through HandWritingEventHandler, which hides panels, sets the undo and redo icons and passes
 * saved paths to the hosting AddEditDrawingActivity.
 */
package color.notes.note.pad.book.reminder.app.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.note.NoteFiles;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditDrawingActivity;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;
import color.notes.note.pad.book.reminder.app.ui.widget.handwriting.HandWritingView;
import color.notes.note.pad.book.reminder.app.ui.widget.handwriting.PenStyles;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

/**
 * The fragment must be hosted by an AddEditDrawingActivity, because both the background loading
 * and the save callback cast getActivity() to that type.
 */
public class DrawingFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Names which tool panel updatePanelVisibility hides: PEN hides the pen panel, ERASE hides the
     * eraser panel and ALL hides both.
     */
    enum PanelMode {PEN, ERASE, ALL}

    private View rootView;

    private View penPanel;
    private View erasePanel;

    private HandWritingView handWritingView;

    private RelativeLayout penSizeItem1;
    private RelativeLayout penSizeItem2;
    private RelativeLayout penSizeItem3;
    private RelativeLayout penSizeItem4;
    private RelativeLayout penSizeItem5;
    private RelativeLayout penSizeItem6;
    private RelativeLayout penSizeItem7;

    private RelativeLayout penColorItem1;
    private RelativeLayout penColorItem2;
    private RelativeLayout penColorItem3;
    private RelativeLayout penColorItem4;
    private RelativeLayout penColorItem5;
    private RelativeLayout penColorItem6;
    private RelativeLayout penColorItem7;

    private RelativeLayout eraseSizeItem1;
    private RelativeLayout eraseSizeItem2;
    private RelativeLayout eraseSizeItem3;
    private RelativeLayout eraseSizeItem4;
    private RelativeLayout eraseSizeItem5;
    private RelativeLayout eraseSizeItem6;
    private RelativeLayout eraseSizeItem7;


    //default settings
    private int penWidth = 45;
    /**
     * Field initializers run in order, so this copies the 45 set just above, and both widths start
     * at the value that item 1 of each size row sets in onClick.
     */
    private int eraseWidth = penWidth;
    private int penColor = Color.BLACK;

    /**
     * Decides in refreshPaint whether the canvas gets the eraser type with eraseWidth or the pen
     * type with penWidth; only the paint and eraser buttons change it.
     */
    private boolean isErasing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hand_writing;
    }

    /**
     * Runs with the view inflated from getLayoutId; initViews must come first because setListeners
     * attaches handlers to the fields that initViews fills.
     */
    @Override
    public void onScreenInit(View view, Bundle savedState, Bundle arguments) {
        rootView = view;

        initViews();
        setListeners();
    }

    /**
     * Finds every picker item, highlights item 1 of each row to match the starting field values,
     * and then loads any existing drawing onto the canvas.
     */
    private void initViews() {
        penPanel = rootView.findViewById(R.id.ly_pen_panel);
        erasePanel = rootView.findViewById(R.id.ly_erase_panel);

        penSizeItem1 = rootView.findViewById(R.id.dot_size_1);
        penSizeItem2 = rootView.findViewById(R.id.dot_size_2);
        penSizeItem3 = rootView.findViewById(R.id.dot_size_3);
        penSizeItem4 = rootView.findViewById(R.id.dot_size_4);
        penSizeItem5 = rootView.findViewById(R.id.dot_size_5);
        penSizeItem6 = rootView.findViewById(R.id.dot_size_6);
        penSizeItem7 = rootView.findViewById(R.id.dot_size_7);
        penColorItem1 = rootView.findViewById(R.id.dot_color_1);
        penColorItem2 = rootView.findViewById(R.id.dot_color_2);
        penColorItem3 = rootView.findViewById(R.id.dot_color_3);
        penColorItem4 = rootView.findViewById(R.id.dot_color_4);
        penColorItem5 = rootView.findViewById(R.id.dot_color_5);
        penColorItem6 = rootView.findViewById(R.id.dot_color_6);
        penColorItem7 = rootView.findViewById(R.id.dot_color_7);
        eraseSizeItem1 = rootView.findViewById(R.id.erase_size_1);
        eraseSizeItem2 = rootView.findViewById(R.id.erase_size_2);
        eraseSizeItem3 = rootView.findViewById(R.id.erase_size_3);
        eraseSizeItem4 = rootView.findViewById(R.id.erase_size_4);
        eraseSizeItem5 = rootView.findViewById(R.id.erase_size_5);
        eraseSizeItem6 = rootView.findViewById(R.id.erase_size_6);
        eraseSizeItem7 = rootView.findViewById(R.id.erase_size_7);

        //initialize selected pen size, pen color and erase size
        updatePenSizeSelection(1);
        updatePenColorSelection(1);
        updateEraseSizeSelection(1);

        // The canvas must be found before the background bitmap is set on it below and before
        // setListeners registers its listener.
        handWritingView = rootView.findViewById(R.id.draw_image);

        //load existing drawing as background
        try {
            // Reads the file path from the hosting activity. When the path is null the canvas
            // starts with no background, and any exception here, including a failed cast or bitmap
            // load, is caught so the screen still opens blank.
            String path = ((AddEditDrawingActivity)getActivity()).getFilePath();
            if(path != null) {
                handWritingView.setBackgroundBitmap(NoteFiles.createBitmapMap(path));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every picker item and tool button shares this fragment as its click listener, so onClick
     * must handle each of their ids.
     */
    private void setListeners() {
        // Routes canvas callbacks (stroke start, undo and redo availability, saved path) to the
        // inner handler below.
        handWritingView.setListener(new HandWritingEventHandler());

        rootView.findViewById(R.id.iv_header_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_previous).setOnClickListener(this);
        rootView.findViewById(R.id.iv_next).setOnClickListener(this);
        rootView.findViewById(R.id.iv_paint).setOnClickListener(this);
        rootView.findViewById(R.id.iv_eraser).setOnClickListener(this);

        penSizeItem1.setOnClickListener(this);
        penSizeItem2.setOnClickListener(this);
        penSizeItem3.setOnClickListener(this);
        penSizeItem4.setOnClickListener(this);
        penSizeItem5.setOnClickListener(this);
        penSizeItem6.setOnClickListener(this);
        penSizeItem7.setOnClickListener(this);

        penColorItem1.setOnClickListener(this);
        penColorItem2.setOnClickListener(this);
        penColorItem3.setOnClickListener(this);
        penColorItem4.setOnClickListener(this);
        penColorItem5.setOnClickListener(this);
        penColorItem6.setOnClickListener(this);
        penColorItem7.setOnClickListener(this);

        eraseSizeItem1.setOnClickListener(this);
        eraseSizeItem2.setOnClickListener(this);
        eraseSizeItem3.setOnClickListener(this);
        eraseSizeItem4.setOnClickListener(this);
        eraseSizeItem5.setOnClickListener(this);
        eraseSizeItem6.setOnClickListener(this);
        eraseSizeItem7.setOnClickListener(this);

        updatePenSizeSelection(1);
    }

    /**
     * This method only hides panels and never shows them; the paint and eraser cases in onClick
     * toggle their own panel and then call it to close the other one.
     */
    private void updatePanelVisibility(PanelMode mode) {
        if (mode == PanelMode.PEN) {
            penPanel.setVisibility(View.GONE);
        } else if (mode == PanelMode.ERASE) {
            erasePanel.setVisibility(View.GONE);
        } else {
            penPanel.setVisibility(View.GONE);
            erasePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id. A size tap such as erase_size_3 moves the ring to the third eraser
     * item, sets eraseWidth to 30 and calls refreshPaint. refreshPaint applies that width only
     * while the eraser is active, so in pen mode the stored eraser width waits until the eraser
     * button is pressed. In both size rows the width falls from 45 at item 1 to 5 at item 7.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dot_size_1:
                updatePenSizeSelection(1);
                penWidth = 45;
                refreshPaint();
                break;
            case R.id.dot_size_2:
                updatePenSizeSelection(2);
                penWidth = 40;
                refreshPaint();
                break;
            case R.id.dot_size_3:
                updatePenSizeSelection(3);
                penWidth = 30;
                refreshPaint();
                break;
            case R.id.dot_size_4:
                updatePenSizeSelection(4);
                penWidth = 25;
                refreshPaint();
                break;
            case R.id.dot_size_5:
                updatePenSizeSelection(5);
                penWidth = 10;
                refreshPaint();
                break;
            case R.id.dot_size_6:
                updatePenSizeSelection(6);
                penWidth = 8;
                refreshPaint();
                break;
            case R.id.dot_size_7:
                updatePenSizeSelection(7);
                penWidth = 5;
                refreshPaint();
                break;
            // Each color tap reads the value defined for that resource through
            // getResources().getColor. penColor is also passed to the canvas in eraser mode.
            case R.id.dot_color_1:
                updatePenColorSelection(1);
                penColor = getResources().getColor(R.color.color_FF000000);
                refreshPaint();
                break;
            case R.id.dot_color_2:
                updatePenColorSelection(2);
                penColor = getResources().getColor(R.color.color_FFFF5252);
                refreshPaint();
                break;
            case R.id.dot_color_3:
                updatePenColorSelection(3);
                penColor = getResources().getColor(R.color.color_FFFFD125);
                refreshPaint();
                break;
            case R.id.dot_color_4:
                updatePenColorSelection(4);
                penColor = getResources().getColor(R.color.color_FF00C853);
                refreshPaint();
                break;
            case R.id.dot_color_5:
                updatePenColorSelection(5);
                penColor = getResources().getColor(R.color.color_FF00B0FF);
                refreshPaint();
                break;
            case R.id.dot_color_6:
                updatePenColorSelection(6);
                penColor = getResources().getColor(R.color.color_FFD33DEC);
                refreshPaint();
                break;
            case R.id.dot_color_7:
                updatePenColorSelection(7);
                penColor = getResources().getColor(R.color.color_FF8F5E4D);
                refreshPaint();
                break;
            case R.id.erase_size_1:
                updateEraseSizeSelection(1);
                eraseWidth = 45;
                refreshPaint();
                break;
            case R.id.erase_size_2:
                updateEraseSizeSelection(2);
                eraseWidth = 40;
                refreshPaint();
                break;
            case R.id.erase_size_3:
                updateEraseSizeSelection(3);
                eraseWidth = 30;
                refreshPaint();
                break;
            case R.id.erase_size_4:
                updateEraseSizeSelection(4);
                eraseWidth = 25;
                refreshPaint();
                break;
            case R.id.erase_size_5:
                updateEraseSizeSelection(5);
                eraseWidth = 10;
                refreshPaint();
                break;
            case R.id.erase_size_6:
                updateEraseSizeSelection(6);
                eraseWidth = 8;
                refreshPaint();
                break;
            case R.id.erase_size_7:
                updateEraseSizeSelection(7);
                eraseWidth = 5;
                refreshPaint();
                break;
            // The back button saves the drawing through save instead of leaving directly.
            case R.id.iv_header_back:
                save();
                break;
            // Undo and redo act on the canvas and log an analytics event. Their icons are changed
            // by the canvas through the undo and redo callbacks, not here.
            case R.id.iv_previous:
                handWritingView.undo();
                FlurryTracker.logEventWithSession("drawing - undo");
                break;
            case R.id.iv_next: {
                handWritingView.redo();
                FlurryTracker.logEventWithSession("drawing - redo");
                break;
            }
            // Switches to eraser mode: the eraser icon turns blue and the paint icon gray, the
            // eraser panel toggles open or closed, and the pen panel is hidden so at most one
            // panel is visible. isShown is false whenever the panel or any ancestor is not
            // visible.
            case R.id.iv_eraser: {
                isErasing = true;
                ((ImageView)rootView.findViewById(R.id.iv_eraser)).setImageResource(R.drawable.ic_eraser_blue);
                ((ImageView)rootView.findViewById(R.id.iv_paint)).setImageResource(R.drawable.ic_paint_gray);
                erasePanel.setVisibility(erasePanel.isShown() ? View.GONE : View.VISIBLE);
                updatePanelVisibility(PanelMode.PEN);
                refreshPaint();
                FlurryTracker.logEventWithSession("drawing - erase");
                break;
            }
            case R.id.iv_paint: {
                isErasing = false;
                ((ImageView)rootView.findViewById(R.id.iv_paint)).setImageResource(R.drawable.ic_paint_blue);
                ((ImageView)rootView.findViewById(R.id.iv_eraser)).setImageResource(R.drawable.ic_eraser_gray);
                // Works like the eraser case: a second tap on the paint button closes the pen
                // panel again, and the fragment stays in pen mode.
                penPanel.setVisibility(penPanel.isShown() ? View.GONE : View.VISIBLE);
                updatePanelVisibility(PanelMode.ERASE);
                refreshPaint();
                FlurryTracker.logEventWithSession("drawing - pen");
                break;
            }
        }
    }

    /**
     * Called after every setting change so the canvas always holds the width for the current mode.
     * For example, with isErasing true and eraseWidth 8 it sends the eraser type, 8 and penColor.
     */
    private void refreshPaint() {
        if(isErasing) {
            handWritingView.refreshPaint(PenStyles.PenType.PEN_ERASER, eraseWidth, penColor);
        } else {
            handWritingView.refreshPaint(PenStyles.PenType.PEN_WATER, penWidth, penColor);
        }
    }

    /**
     * Gives the hollow blue ring background to the first child of the item at the given index and
     * clears the background (resource 0) on the other six, so one ring shows for an index from 1
     * to 7. An index outside that range clears all seven. Each item's first child must be an
     * ImageView, or the cast throws.
     */
    private void updatePenSizeSelection(int index) {
        ((ImageView)penSizeItem1.getChildAt(0)).setBackgroundResource(index == 1 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)penSizeItem2.getChildAt(0)).setBackgroundResource(index == 2 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)penSizeItem3.getChildAt(0)).setBackgroundResource(index == 3 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)penSizeItem4.getChildAt(0)).setBackgroundResource(index == 4 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)penSizeItem5.getChildAt(0)).setBackgroundResource(index == 5 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)penSizeItem6.getChildAt(0)).setBackgroundResource(index == 6 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)penSizeItem7.getChildAt(0)).setBackgroundResource(index == 7 ? R.drawable.circle_blue_hollow : 0);
    }

    /**
     * Applies the same one-of-seven ring rule as updatePenSizeSelection to the eraser size row.
     */
    private void updateEraseSizeSelection(int index) {
        ((ImageView)eraseSizeItem1.getChildAt(0)).setBackgroundResource(index == 1 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)eraseSizeItem2.getChildAt(0)).setBackgroundResource(index == 2 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)eraseSizeItem3.getChildAt(0)).setBackgroundResource(index == 3 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)eraseSizeItem4.getChildAt(0)).setBackgroundResource(index == 4 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)eraseSizeItem5.getChildAt(0)).setBackgroundResource(index == 5 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)eraseSizeItem6.getChildAt(0)).setBackgroundResource(index == 6 ? R.drawable.circle_blue_hollow : 0);
        ((ImageView)eraseSizeItem7.getChildAt(0)).setBackgroundResource(index == 7 ? R.drawable.circle_blue_hollow : 0);
    }

    /**
     * Marks the chosen color by scaling its dot to 1.5 times in both axes and resetting the others
     * to 1, instead of using a background ring.
     */
    private void updatePenColorSelection(int index) {
        penColorItem1.getChildAt(0).setScaleX(index == 1 ? 1.5f : 1);
        penColorItem1.getChildAt(0).setScaleY(index == 1 ? 1.5f : 1);
        penColorItem2.getChildAt(0).setScaleX(index == 2 ? 1.5f : 1);
        penColorItem2.getChildAt(0).setScaleY(index == 2 ? 1.5f : 1);
        penColorItem3.getChildAt(0).setScaleX(index == 3 ? 1.5f : 1);
        penColorItem3.getChildAt(0).setScaleY(index == 3 ? 1.5f : 1);
        penColorItem4.getChildAt(0).setScaleX(index == 4 ? 1.5f : 1);
        penColorItem4.getChildAt(0).setScaleY(index == 4 ? 1.5f : 1);
        penColorItem5.getChildAt(0).setScaleX(index == 5 ? 1.5f : 1);
        penColorItem5.getChildAt(0).setScaleY(index == 5 ? 1.5f : 1);
        penColorItem6.getChildAt(0).setScaleX(index == 6 ? 1.5f : 1);
        penColorItem6.getChildAt(0).setScaleY(index == 6 ? 1.5f : 1);
        penColorItem7.getChildAt(0).setScaleX(index == 7 ? 1.5f : 1);
        penColorItem7.getChildAt(0).setScaleY(index == 7 ? 1.5f : 1);
    }

    /**
     * Public so the hosting activity can start a save. It does nothing if called before initViews
     * has found the canvas.
     */
    public void save() {
        if (handWritingView != null) {
            handWritingView.saveDrawing();
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach rootView, updatePanelVisibility and
     * getActivity of the enclosing fragment.
     */
    public class HandWritingEventHandler implements HandWritingView.HandWritingListener {
        /**
         * Forwards the saved path to the hosting activity, which must be an AddEditDrawingActivity
         * for the cast to succeed.
         */
        @Override
        public void handWritingSuccess(String path) {
            ((AddEditDrawingActivity)getActivity()).handWritingCallback(path);
        }

        /**
         * Hides both tool panels whenever a stroke begins, so an open panel closes on the first
         * touch of the canvas.
         */
        @Override
        public void onDrawStart() {
            updatePanelVisibility(PanelMode.ALL);
        }

        /**
         * A true canUndo shows the white icon and false shows the gray one. redo below follows the
         * same rule.
         */
        @Override
        public void undo(boolean canUndo) {
            ((ImageView)rootView.findViewById(R.id.iv_previous)).setImageResource(canUndo ? R.drawable.ic_previous_white : R.drawable.ic_previous_gray);
        }

        @Override
        public void redo(boolean canRedo) {
            ((ImageView)rootView.findViewById(R.id.iv_next)).setImageResource(canRedo ? R.drawable.ic_next_white : R.drawable.ic_next_gray);
        }
    }

}
