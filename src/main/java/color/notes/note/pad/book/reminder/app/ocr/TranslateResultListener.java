package color.notes.note.pad.book.reminder.app.ocr;

/**
 * 翻译的结果接口
 */
public interface TranslateResultListener {

    /**
     * 有翻译结果:绘制矩形,添加文字
     */
    void hasTranslateResult();

    /**
     * 没有翻译结果,&&!frozen: 移除所有矩形
     */
    void noTranslateResult();

    /**
     * 翻译出现了错误,移除矩形
     */
    void translateError();

}
