package app.dialog;

import android.content.Context;

import base.BaseDialog;

public class CustomDialog extends BaseDialog {

    /**
     * Reassigned per use, e.g. once per history removal.
     */
    public ActionCallback callback;

    public CustomDialog(Context context) {
        super(context);
        this.params = new Params(context);
        // The anonymous listener overrides nothing.
        this.listener = new Listener() {};
    }

    public interface ActionCallback {
        void onPositive();
        void onNegative();
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
    }
}
