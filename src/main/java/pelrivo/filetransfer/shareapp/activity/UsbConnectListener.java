/*
 * Dialog callback for the USB connection: the positive button does nothing, while the negative one
 * resets the connection and then shows the USB fragment again.
 */
package pelrivo.filetransfer.shareapp.activity;

import app.dialog.CustomDialog;

public class UsbConnectListener implements CustomDialog.ActionCallback {
    public final ConnectActivity activity;
    public UsbConnectListener(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {
        activity.resetConnection();
        activity.showFragment(ConnectActivity.ConnectType.USB_TYPE);
    }
}
