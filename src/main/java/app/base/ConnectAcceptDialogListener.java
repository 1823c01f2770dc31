/*
 * Both answers first remove the connect-request notification and then run ConnectAcceptListener's
 * handling for that answer, so the notification is gone whether the peer is refused or let in.
 */
package app.base;

import android.app.NotificationManager;
import android.content.Context;

import com.mobie.lib_tool.bean.SubCmdConnectInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import org.java_websocket.WebSocket;

/**
 * The answer to a request that first came as a notification (app in the background): as
 * ConnectAcceptListener, and the notification goes.
 */
public class ConnectAcceptDialogListener extends ConnectAcceptListener {

    public ConnectAcceptDialogListener(BaseTransferActivity activity, SubCmdDeviceInfo device, WebSocket session, SubCmdConnectInfo connectInfo) {
        super(activity, device, session, connectInfo);
    }

    @Override
    public void onPositive() {
        // The notification is cancelled before the parent runs, so it is already gone when the
        // parent sends its reply or starts the transfer screen.
        cancelNotification();
        super.onPositive();
    }

    @Override
    public void onNegative() {
        cancelNotification();
        super.onNegative();
    }

    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case nothing is cancelled and the parent
        // handling still runs.
        if (manager != null) {
            manager.cancel(0x1005);
        }
    }
}
