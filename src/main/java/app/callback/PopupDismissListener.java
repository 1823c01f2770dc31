/*
 * When a MainActivity popup closes, shows the given container, hides the connect-hint and device
 * layouts, and sets outerShareFiles to null. After that, MainClickListener's default branch does
 * nothing until a new list is set.
 */
package app.callback;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import pelrivo.filetransfer.shareapp.activity.MainActivity;

/**
 * 弹窗关闭监听事件
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final MainActivity activity;
    private final LinearLayout container;

    public PopupDismissListener(MainActivity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void onDismiss() {
        container.setVisibility(View.VISIBLE);
        activity.connectHintLayout.setVisibility(View.GONE);
        activity.deviceShowLayout.setVisibility(View.GONE);

        // 清空外部分享的文件列表
        activity.outerShareFiles = null;
    }
}
