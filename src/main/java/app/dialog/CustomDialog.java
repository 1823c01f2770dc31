/*
 * Dialog built on BaseDialog that installs an empty Listener at construction and declares a
 * two-method callback for positive and negative actions.
 */
package app.dialog;

import android.content.Context;

import base.BaseDialog;

public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context) {
        super(context);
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
