/*
 * Process-wide FIFO holding area for Bitmap objects: callers offer bitmaps and later poll them
 * back in arrival order, through one lazily created instance guarded by a class-level lock.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.graphics.Bitmap;

import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BitmapPool {
    private Stack<Bitmap> bitmapStack = new Stack<>();
    private static BitmapPool instance;
    private final Object lock = new Object();
    private ConcurrentLinkedQueue<Bitmap> bitmapQueue = new ConcurrentLinkedQueue<>();

    private BitmapPool() {}

    public static BitmapPool instance() {
        synchronized (BitmapPool.class) {
            if (instance == null) {
                instance = new BitmapPool();
            }
        }
        return instance;
    }

    public void offer(Bitmap bitmap) {
        synchronized (lock) {
            bitmapQueue.offer(bitmap);
        }
    }

    /**
     * Returns the oldest offered bitmap, or null when none is waiting.
     */
    public Bitmap poll() {
        synchronized (lock) {
            return bitmapQueue.poll();
        }
    }

}
