/*
 * Dialog action handler whose negative button puts the QR code fragment back in its start state
 * through showStart. The positive button does nothing.
 */
package app.callback;

import app.dialog.CustomDialog;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

public class QrCodeQuitCallback implements CustomDialog.ActionCallback {
    
    public final ConnectActivity activity;
    
    public QrCodeQuitCallback(ConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        activity.qrCodeFragment.showStart();
    }
}
