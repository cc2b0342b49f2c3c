/*
 * Wraps Glide so that every thumbnail is decoded at one size and cropped to fill its view.
 */
package cache;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads the vault's thumbnails at a fixed size through Glide, which keeps them in its memory cache;
 * clear() empties that cache.
 */
public class ThumbnailCache {

    private final Context context;
    private final int placeholder;
    private final int width;
    private final int height;

    public ThumbnailCache(Context context) {
        // Defaults to 150 by 150 pixels with no placeholder.
        this(context, 0, 150, 150);
    }

    /** placeholder: a drawable shown while loading, or 0 for none. */
    public ThumbnailCache(Context context, int placeholder, int width, int height) {
        this.context = context;
        this.placeholder = placeholder;
        this.width = width;
        this.height = height;
    }

    public void load(File file, ImageView view) {
        // override decodes at width by height instead of the view's size, and centerCrop fills
        // that box by cutting off the overflow.
        DrawableRequestBuilder<File> request = Glide.with(context).load(file).override(width, height).centerCrop();
        if (placeholder != 0) request = request.placeholder(placeholder);
        request.into(view);
    }

    public void clear() {
        // Clears Glide's whole memory cache, not only the images this instance loaded; the disk
        // cache is untouched.
        Glide.get(context).clearMemory();
    }
}
