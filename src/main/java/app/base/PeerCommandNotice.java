/*
 * Each instance carries one activity and one code, and run turns the code into a user message or a
 * log line. Codes 4 and 5 become a toast with a string resource; every other code becomes a
 * warning.
 */
package app.base;

import android.util.Log;

import app.util2.ToastUtil;
import pelrivo.filetransfer.shareapp.R;

/**
 * Reports on the UI thread a peer command that could not be handled. Codes: 0 unknown CONN subcmd
 * and 1 empty CONN subcmd from an unregistered peer, 2 close without a connection, 3 XFER from an
 * unknown device (these are logged), 4 a received contact could not be saved and 5 a file could not
 * be received (these are shown).
 */
final class PeerCommandNotice implements Runnable {
    public final BaseTransferActivity activity;
    public final int code;

    PeerCommandNotice(BaseTransferActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 4) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.receive_contact_failure));
        } else if (code == 5) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.receive_file_failure));
        } else {
            // Any code other than 4 or 5 lands here, listed or not; for example code 2 logs "peer
            // command not handled, code 2".
            Log.w("BaseTransferActivity", "peer command not handled, code " + code);
        }
    }
}
