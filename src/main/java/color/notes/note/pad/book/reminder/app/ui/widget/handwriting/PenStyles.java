/*
 * Holds the pen types a handwriting view can choose from, plus one public static Paint shared
 * through the class.
 */
package color.notes.note.pad.book.reminder.app.ui.widget.handwriting;

import android.graphics.Paint;

/**
 * 画笔类型数据集合
 */
public class PenStyles {

    public static Paint paint = new Paint();

    /**
     * 画笔类型！！
     */
    public static enum PenType {
        PEN_NORMAL,//普通
        PEN_WATER,//水笔
        PEN_CRAYON,//蜡笔
        PEN_COLOR_BIG,//油笔
        PEN_ERASER,//橡皮擦
        PEN_STAMP,
    }
}
