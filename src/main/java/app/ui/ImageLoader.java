/*
 * Builds a center-cropped Glide drawable request for a string source; the caller still picks where
 * it loads.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public final class ImageLoader {
    public static RequestBuilder<Drawable> load(Context context, String str) {
        return Glide.with(context).asDrawable().load(str).centerCrop();
    }
}
