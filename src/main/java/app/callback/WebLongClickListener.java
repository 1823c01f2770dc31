/*
 * Holds no state, so the single shared INSTANCE can be set on any number of views.
 */
package app.callback;

import android.view.View;

public final class WebLongClickListener implements View.OnLongClickListener {
    
    public static final WebLongClickListener INSTANCE = new WebLongClickListener();
    
    // 消费长按事件，不做其他处理
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
