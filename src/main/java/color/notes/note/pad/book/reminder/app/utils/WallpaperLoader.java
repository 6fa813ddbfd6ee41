/*
 * Loads a wallpaper image from a URL into an ImageView through Glide, skipping both the memory and
 * the disk cache so every call fetches it again, and decodes it at the given width and height.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class WallpaperLoader {

    public static void loadWallPager(Context context, String url, ImageView imageView, int width, int height) {

        Glide.with(context).load(url)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                        override(width, height)).
                into(imageView);
    }
}
