/*
 * Global-layout callback that uses the window's visible frame to decide whether the soft keyboard
 * is open, then shows or hides the PIN fragment's placeholder view. It reads the fragment's views
 * directly, so it returns early until they exist.
 */
package listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import app.util.AppUtils;
import pelrivo.filetransfer.shareapp.fragment.connect.PinFragment;

/**
 * Keeps the PIN entry above the soft keyboard: while the keyboard covers more than a quarter of
 * the window the placeholder view is hidden; afterwards it comes back on screens up to 1920 px.
 */
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PinFragment fragment;

    public LayoutChangeListener(PinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (!fragment.viewCreated || fragment.llRoot == null || fragment.viewPerch == null) {
            return;
        }
        Rect visible = new Rect();
        fragment.llRoot.getWindowVisibleDisplayFrame(visible);
        int windowHeight = fragment.llRoot.getRootView().getHeight();
        // The height hidden below the visible frame counts as keyboard once it is more than a
        // quarter of the window. For example, a 2000 px window with visible.bottom 1200 hides 800
        // px, and 800 > 500, so the keyboard counts as shown.
        boolean keyboardShown = windowHeight - visible.bottom > windowHeight / 4;
        if (keyboardShown) {
            fragment.viewPerch.setVisibility(View.GONE);
        } else if (AppUtils.getScreenHeight(fragment.activity) <= 1920) {
            fragment.viewPerch.setVisibility(View.VISIBLE);
        }
    }
}
