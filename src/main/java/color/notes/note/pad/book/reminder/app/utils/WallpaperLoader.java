package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.g.e;

public class WallpaperLoader {

    public static void loadWallPager(Context context, String url, ImageView imageView, int width, int height) {

        com.a.a.c_2.with(context).load(url)
                .apply(new e().skipMemoryCache(true).diskCacheStrategy(com.a.a.c.b.i.b).
                        override(width, height)).
                into(imageView);
    }
}
