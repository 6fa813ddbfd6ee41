/*
 * Fills grid cells with square, center-cropped bitmaps that Glide decodes from a content Uri,
 * showing the placeholder until the load completes. Each request is tied to the lifecycle of the
 * given context, and a newer load into the same ImageView replaces the older one.
 */
package color.notes.note.pad.book.reminder.app.album.loader.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads the square grid thumbnails with Glide.
 */
public class GlideThumbnailLoader {

    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap decodes a single still image, which is why the GIF method can reuse this path;
        // override scales to resize by resize pixels before the crop.
        Glide.with(context).asBitmap().load(uri)
                .apply(new RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
                .into(imageView);
    }

    /**
     * Shows the first frame of a GIF (or any image) as a still thumbnail.
     */
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        loadThumbnail(context, resize, placeholder, imageView, uri);
    }
}
