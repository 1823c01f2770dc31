/*
 * Implements SocketManager.ServiceListener and keeps the transfer activity passed to its
 * constructor in a public final field.
 */
package app.base;

import app.net.socket.SocketManager;

public class ConnectRequestCallback implements SocketManager.ServiceListener {

    public ConnectRequestCallback(BaseTransferActivity activity) {
        this.activity = activity;
    }

    public final BaseTransferActivity activity;

}
