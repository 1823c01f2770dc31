/*
 * Shows a non-cancelable permission dialog that is inflated and built on the first show, then
 * reused on later calls. Its close and action views get PermissionDialogClickListener instances in
 * modes 0 and 1, which read dialog and callback from this object.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;

import app.base.DialogActivity;

import pelrivo.filetransfer.shareapp.R;

public class HigherPermissionDialog {

        public interface PermissionCallback {
        }

        public androidx.appcompat.app.AlertDialog dialog;

        public void show(DialogActivity activity) {
            // A destroyed activity skips the show; on a first call this also leaves the dialog
            // unbuilt.
            if (activity.isDestroyed()) return;
            // mInflateView serves as the built-once check, and dialog is assigned in the same
            // block.
            if (mInflateView == null) {
                mInflateView = LayoutInflater.from(activity).inflate(R.layout.dialog_higher_permission, null);
                mInflateView.findViewById(R.id.iv_close).setOnClickListener(new PermissionDialogClickListener(this, 0));
                mInflateView.findViewById(R.id.tv_now).setOnClickListener(new PermissionDialogClickListener(this, 1));
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setView(mInflateView);
                dialog = builder.create();
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        public View mInflateView;
        public PermissionCallback callback;
}
