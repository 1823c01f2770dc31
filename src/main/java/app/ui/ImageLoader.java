package app.ui;

import android.content.Context;

public final class ImageLoader {
    /**
     * A Glide request for the path or URL in str, started from context.
     */
    public static n2.a_2 load(Context context, String str) {
        return com.bumptech.glide.b_2.d(context).m().C(str).b();
    }
}
