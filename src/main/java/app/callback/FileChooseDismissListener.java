/*
 * When the file-choose popup is dismissed, resets the iv_down image view to the drawable with
 * resource id 2131165362.
 */
package app.callback;

import android.widget.PopupWindow;

import pelrivo.filetransfer.shareapp.activity.FileChooseActivity;

public final class FileChooseDismissListener implements PopupWindow.OnDismissListener {
    
    public final FileChooseActivity activity;
    
    public FileChooseDismissListener(FileChooseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onDismiss() {
        activity.iv_down.setImageResource(2131165362);
    }
}
