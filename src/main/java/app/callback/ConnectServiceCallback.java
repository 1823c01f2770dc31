package app.callback;

import app.dialog.CustomDialog;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

public class ConnectServiceCallback implements CustomDialog.ActionCallback {
    
    public final ConnectActivity activity;
    
    public ConnectServiceCallback(ConnectActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive() {
    
    }
    
    @Override
    public void onNegative() {
        // The negative action leaves the PC and returns the QR code fragment to its start panel;
        // the positive action does nothing.
        activity.qrCodeFragment.showStart();
    }
}
